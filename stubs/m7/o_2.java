// Stand-in for Flutter's StandardMessageCodec, minified as m7.o_2: the engine side passes Java values
// as they are.
package m7;

public final class o_2 {

    /** INSTANCE. */
    public static final o_2 a_4 = new o_2();
}
