// Stand-in for Flutter's FlutterFragmentActivity.
package io.flutter.embedding.android;

public class FlutterFragmentActivity extends androidx.fragment.app.FragmentActivity {
}
