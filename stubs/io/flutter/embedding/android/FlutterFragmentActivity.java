// Stand-in for Flutter's FlutterFragmentActivity.
package io.flutter.embedding.android;

public class FlutterFragmentActivity extends q0.u_2 {
}
