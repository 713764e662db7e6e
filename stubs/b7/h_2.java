// Stand-in for Flutter's FlutterFragmentActivity, minified as b7.h_2.
package b7;

public class h_2 extends q0.u_2 {
}
