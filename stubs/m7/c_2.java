// Stand-in for Flutter's EventChannel, minified as m7.c_2.
package m7;

public class c_2 {

    /** StreamHandler: onListen (b), onCancel (d). */
    public interface d_2 {
        void b(Object arguments, b_2 sink);

        void d(Object arguments);
    }

    /** EventSink: success (a). */
    public interface b_2 {
        void a(Object event);
    }

    private final m7.b_2 messenger;
    private final String name;

    public c_2(m7.b_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** setStreamHandler. */
    public void d(d_2 handler) {
        if (handler == null) messenger.streamHandlers.remove(name);
        else messenger.streamHandlers.put(name, handler);
    }
}
