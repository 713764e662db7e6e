// Stand-in for Flutter's MethodCall, minified as m7.i_2: method name and arguments.
package m7;

public final class i_2 {

    public final String a;
    public final Object b;

    public i_2(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
