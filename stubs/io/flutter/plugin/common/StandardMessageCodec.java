// Stand-in for Flutter's StandardMessageCodec: the engine side passes Java values
// as they are.
package io.flutter.plugin.common;

public final class StandardMessageCodec {

    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
}
