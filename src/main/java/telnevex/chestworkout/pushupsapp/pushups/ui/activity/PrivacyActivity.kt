/*
 * Shows the privacy policy by loading a URL from a string resource into a WebView, with the screen
 * title also taken from a string resource.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.os.Bundle
import android.webkit.WebView

import telnevex.chestworkout.pushupsapp.pushups.R

class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.privacy_policy)
        setContentView(R.layout.activity_privacy)

        val webView: WebView = findViewById(R.id.privacy_view)
        webView.loadUrl(getString(R.string.privacy_url))
    }

}
