/*
 * Only inflates the update_webview layout; the class reads no intent extras, sets no result and
 * wires no listeners in code.
 */
package com.talrofen.kdol_flutter.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talrofen.kdol_flutter.R

/** Opened by MainActivity instead of the site when the system WebView is older than Chrome 70: asks for an update. */
class UpdateWebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_webview)
    }
}
