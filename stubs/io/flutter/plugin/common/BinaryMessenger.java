// Stand-in for Flutter's BinaryMessenger, as the plain engine side: Dart's method
// calls are delivered to the handler registered under the channel name, Dart listens on event
// channels, and what the plug-in invokes back is recorded.
package io.flutter.plugin.common;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryMessenger {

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

    final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    public final List<Invocation> invocations = new CopyOnWriteArrayList<>();

    /** Dart calls a method; false when nothing handles the channel. */
    public boolean invokeMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) return false;
        handler.onMethodCall(new MethodCall(method, arguments), result);
        return true;
    }

    /** Dart listens on an event channel. */
    public boolean listen(String channel, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) return false;
        handler.onListen(null, sink);
        return true;
    }

    void record(String channel, String method, Object arguments) {
        invocations.add(new Invocation(channel, method, arguments));
    }
}
