// Stand-in for Flutter's BinaryMessenger, minified as m7.b_2, as the plain engine side: Dart's method
// calls are delivered to the handler registered under the channel name, Dart listens on event
// channels, and what the plug-in invokes back is recorded.
package m7;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class b_2 {

    /** A call the platform side made to Dart: channel, method and arguments. */
    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;

        Invocation(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return method + " " + arguments;
        }
    }

    final Map<String, j_2.c_2> methodHandlers = new ConcurrentHashMap<>();
    final Map<String, c_2.d_2> streamHandlers = new ConcurrentHashMap<>();
    public final List<Invocation> invocations = new CopyOnWriteArrayList<>();

    /** Dart calls a method; false when nothing handles the channel. */
    public boolean invokeMethod(String channel, String method, Object arguments, j_2.d_2 result) {
        j_2.c_2 handler = methodHandlers.get(channel);
        if (handler == null) return false;
        handler.onMethodCall(new i_2(method, arguments), result);
        return true;
    }

    /** Dart listens on an event channel. */
    public boolean listen(String channel, c_2.b_2 sink) {
        c_2.d_2 handler = streamHandlers.get(channel);
        if (handler == null) return false;
        handler.b(null, sink);
        return true;
    }

    void record(String channel, String method, Object arguments) {
        invocations.add(new Invocation(channel, method, arguments));
    }
}
