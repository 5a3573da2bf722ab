package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import com.google.firebase.analytics.FirebaseAnalytics
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage

/**
 * Links to other workout apps on Google Play
 */
class PromoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo)
        setTitle(R.string.other_apps)
        val plankInstallButton = findViewById<Button>(R.id.button_install_plank)
        val befitInstallButton = findViewById<Button>(R.id.button_install_befit)
        val absInstallButton = findViewById<Button>(R.id.button_install_abs)
        val buttInstallButton = findViewById<Button>(R.id.button_install_butt)
        val armsInstallButton = findViewById<Button>(R.id.button_install_arms)


        // The event is logged only after startActivity returns, so a launch that throws is never
        // counted.
        plankInstallButton.setOnClickListener {
            try {
                val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=plank.challenge.workout.exercise.plank"))
                startActivity(appStoreIntent)
                FirebaseAnalytics.getInstance(baseContext).logEvent("install_plank", null)
            } catch (ex: ActivityNotFoundException) {
                // The message is shown through the showMessage extension on the base context,
                // using the no_google_play string.
                baseContext.showMessage(getString(R.string.no_google_play))
            }
        }

        befitInstallButton.setOnClickListener {
            try {
                val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.befit"))
                startActivity(appStoreIntent)
                FirebaseAnalytics.getInstance(baseContext).logEvent("install_befit", null)
            } catch (ex: ActivityNotFoundException) {
                baseContext.showMessage(getString(R.string.no_google_play))
            }
        }

        absInstallButton.setOnClickListener {
            try {
                val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=waistworkout.absexercises.bellyfatworkout.absworkout"))
                startActivity(appStoreIntent)
                FirebaseAnalytics.getInstance(baseContext).logEvent("install_abs", null)
            } catch (ex: ActivityNotFoundException) {
                baseContext.showMessage(getString(R.string.no_google_play))
            }
        }

        buttInstallButton.setOnClickListener {
            try {
                val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.legsandbuttocksworkout"))
                startActivity(appStoreIntent)
                FirebaseAnalytics.getInstance(baseContext).logEvent("install_butt", null)
            } catch (ex: ActivityNotFoundException) {
                baseContext.showMessage(getString(R.string.no_google_play))
            }
        }

        // To add another app, repeat this pattern with its package id and its own event name,
        // keeping the log call after startActivity.
        armsInstallButton.setOnClickListener {
            try {
                val appStoreIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=armsworkout.backworkout.armsexercise.upperbodyworkout"))
                startActivity(appStoreIntent)
                FirebaseAnalytics.getInstance(baseContext).logEvent("install_arms", null)
            } catch (ex: ActivityNotFoundException) {
                baseContext.showMessage(getString(R.string.no_google_play))
            }
        }
    }
}
