/*
 * Drives the settings privacy row, the other-apps menu and IntermediaryActivity under Robolectric,
 * checking the intent each screen starts. Each screen is launched by hand from the intent the
 * previous one started, through Screens.nextStarted and Screens.launch. Analytics calls are caught
 * by a shadow that records event names in a static list. That list outlives a single test, so the
 * test that reads it clears it first.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.FinishActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntermediaryActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.PrivacyActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.PromoActivity

@RunWith(RobolectricTestRunner::class)
class PrivacyPromoHopTest {

    /**
     * A getter, so each access reads the current test's application rather than one captured
     * earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so that Retrofit, the view-model factory and WorkManager do not carry
     * state from an earlier test's application.
     */
    @Before
    fun host() = Screens.startHost()

    /** Keeps the names of the analytics events the app logs. */
    @Implements(FirebaseAnalytics::class)
    class LoggedEvents {
        // Takes the place of FirebaseAnalytics.logEvent only in tests whose @Config lists this
        // shadow. The params are ignored; only the order of names is kept.
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            names.add(name)
        }

        companion object {
            /**
             * Static, so entries from an earlier test stay until the list is cleared.
             */
            val names = ArrayList<String>()
        }
    }

    /**
     * Robolectric must instrument the analytics package, or the shadow would not be applied to
     * that class.
     */
    @Test
    @Config(shadows = [LoggedEvents::class], instrumentedPackages = ["com.google.firebase.analytics"])
    fun privacyRowLoadsThePolicyAndMenuOpensOtherApps() {
        LoggedEvents.names.clear()
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        // Switching the bottom tab brings up the settings page. The settle lets the fragment
        // transaction run before the row is clicked.
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_settings
        Screens.settle(300)
        main.findViewById<View>(R.id.privacyContainer).performClick()
        // The privacy screen is built from the intent the click started. Its WebView must have
        // loaded the privacy_url string.
        val privacy = Screens.launch<PrivacyActivity>(Screens.nextStarted()!!)
        assertEquals(main.getString(R.string.privacy_url),
            shadowOf(privacy.findViewById<WebView>(R.id.privacy_view)).lastLoadedUrl)

        // clickMenuItem returns true only if the activity handled the menu item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_other_apps))
        val promo = Screens.launch<PromoActivity>(Screens.nextStarted()!!)
        val buttons = listOf(R.id.button_install_plank, R.id.button_install_befit, R.id.button_install_abs,
            R.id.button_install_butt, R.id.button_install_arms)
        // Each install button must start a VIEW intent with a market: URI and log one event, in
        // button order.
        buttons.forEach {
            promo.findViewById<View>(it).performClick()
            val store = Screens.nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market", store.data!!.scheme)
        }
        assertEquals(listOf("install_plank", "install_befit", "install_abs", "install_butt", "install_arms"),
            LoggedEvents.names)
        // From here on, starting an intent that no activity can handle throws. The next click
        // therefore takes the branch with no store.
        shadowOf(app).checkActivities(true)
        promo.findViewById<View>(R.id.button_install_arms).performClick()
        assertEquals(promo.getString(R.string.no_google_play), ShadowToast.getTextOfLatestToast())
        // Still five: the failed store launch adds no event.
        assertEquals(5, LoggedEvents.names.size)
    }

    @Test
    fun withNoAdTheHopOpensTheNamedActivityAtOnce() {
        // The extra 2 travels under PARAM and must reach the target unchanged.
        val hop = Screens.launch<IntermediaryActivity>(
            IntermediaryActivity.getIntent(app, FinishActivity::class.java.name, 2))
        val next = Screens.nextStarted()!!
        assertEquals(FinishActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra(IntermediaryActivity.PARAM, 0))
        // The hop finishes itself once it has started the target.
        assertTrue(hop.isFinishing)

        // A class name that does not exist sends the user to MainActivity instead.
        Screens.launch<IntermediaryActivity>(IntermediaryActivity.getIntent(app, "telnevex.NoSuchActivity"))
        assertEquals(MainActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
    }
}
