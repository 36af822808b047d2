/*
 * Declares an Android activity that adds nothing and uses FlutterActivity's default behavior.
 */
package com.talrofen.kdol_flutter

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity()
