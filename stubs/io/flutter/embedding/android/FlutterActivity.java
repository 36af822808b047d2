// Stand-in for the Flutter embedding's FlutterActivity (io.flutter:flutter_embedding, not served here): a plain
// Activity, without the Flutter engine that the real one hosts and renders.
package io.flutter.embedding.android;

import android.app.Activity;

public class FlutterActivity extends Activity {
}
