// Stand-in for Flutter's MethodChannel, minified as m7.j_2.
package m7;

public class j_2 {

    /** MethodCallHandler. */
    public interface c_2 {
        void onMethodCall(i_2 call, d_2 result);
    }

    /** Result: success (a), error (b), notImplemented (c). */
    public interface d_2 {
        void a(Object result);

        void b(String code, String message, Object details);

        void c();
    }

    private final b_2 messenger;
    private final String name;

    public j_2(b_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** setMethodCallHandler. */
    public void e(c_2 handler) {
        if (handler == null) messenger.methodHandlers.remove(name);
        else messenger.methodHandlers.put(name, handler);
    }

    /** invokeMethod. */
    public void c(String method, Object arguments) {
        messenger.record(name, method, arguments);
    }
}
