package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.os.Bundle
import android.webkit.WebView

import telnevex.chestworkout.pushupsapp.pushups.R

class PrivacyActivity : BaseActivity() {
    private var mWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title is set before setContentView.
        title = getString(R.string.privacy_policy)
        setContentView(R.layout.activity_privacy)

        // This local variable shadows the mWebView field, so the field itself is never assigned.
        val mWebView: WebView = findViewById(R.id.privacy_view)
        mWebView.loadUrl(getString(R.string.privacy_url))
    }

}
