/*
 * Shows a full-screen interstitial ad, if one is loaded, before opening the activity whose class
 * name arrives in the KLASS extra. When the ad is closed, or when no ad is ready,
 * startNextActivity builds the target intent, forwards PARAM only when it is positive, and
 * finishes this activity. A class name that cannot be resolved sends the user to MainActivity
 * instead. The companion getIntent builders are the way to fill in these extras.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener

import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager

/**
 * This activity will be used to show an ads as a full screen ad and then start the requested
 * activity.
 */
class IntermediaryActivity : AppCompatActivity() {

    /**
     * Holds a fully qualified class name, since Class.forName needs the complete name to resolve
     * it.
     */
    private var mKlass: String? = null
    /**
     * Set to -1 when the incoming intent has no PARAM extra, because -1 is the default passed to
     * getIntExtra.
     */
    private var param: Int = 0

    fun startNextActivity() {
        var nextIntent: Intent? = null
        try {
            val klass = Class.forName(mKlass!!)
            nextIntent = Intent(baseContext, klass)
            // Only positive values are forwarded. For example, getIntent(context, name, 0) reaches
            // the target with no PARAM extra at all.
            if (param > 0) {
                nextIntent.putExtra(PARAM, param)
            }
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(nextIntent)
            overridePendingTransition(0, 0)
        } catch (ignore: ClassNotFoundException) {
            // The fallback opens MainActivity without PARAM and without the no-animation flag.
            nextIntent = Intent(baseContext, MainActivity::class.java)
            startActivity(nextIntent)
        }

        // The activity finishes on both paths, so Back from the target never returns to this ad
        // screen.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mKlass = intent.getStringExtra(KLASS)
        param = intent.getIntExtra(PARAM, -1)

        val adManager = AdManager.getInstance(baseContext)
        val interstitialAd = AdManager.interstitialAd
        if (interstitialAd != null && interstitialAd.isLoaded) {
            // The listener is attached before show(). Closing the ad starts loading a fresh
            // interstitial for the next visit, then continues to the target.
            interstitialAd.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    adManager.createInterstitialAd()
                    startNextActivity()
                }
            })
            interstitialAd.show()
        } else {
            startNextActivity()
        }
    }

    companion object {

        const val PARAM = "PARAM"
        private const val KLASS = "KLASS"


        /**
         * Without a param, the target later sees no PARAM, because -1 is not forwarded.
         */
        fun getIntent(context: Context?, klass: String): Intent {
            val intent = Intent(context, IntermediaryActivity::class.java)
            intent.putExtra(KLASS, klass)
            return intent
        }

        fun getIntent(context: Context?, klass: String, param: Int): Intent {
            val intent = Intent(context, IntermediaryActivity::class.java)
            intent.putExtra(KLASS, klass)
            intent.putExtra(PARAM, param)
            return intent
        }
    }
}
