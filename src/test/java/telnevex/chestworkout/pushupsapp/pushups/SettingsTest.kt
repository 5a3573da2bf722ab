/*
 * Exercises the settings tab as a guest. Each account-bound row must open DialogYesNoFragment
 * asking the user to sign in. The language row must store the chosen locale and restart the app
 * into that language. settingsPage() launches a new MainActivity and switches to the settings tab,
 * so each check starts from a fresh page. The restart calls System.exit, which the NoExit
 * SecurityManager turns into a SecurityException the test catches. The manager is removed again in
 * finally.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.content.Intent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.Permission
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SplashActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun host() = Screens.startHost()

    /**
     * The 300 ms idle after switching tabs lets the settings fragment attach before its views are
     * looked up.
     */
    private fun settingsPage(): MainActivity {
        val main = Screens.launch<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_settings
        Screens.settle(300)
        return main
    }

    @Test
    fun everyAccountRowAsksAGuestToSignIn() {
        val main = settingsPage()
        // For a guest, the sign-out and remove-account rows are hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.signOutView).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.removeAccountView).visibility)
        // All six rows must show the same sign-in prompt.
        val rows = listOf(R.id.notificationContainerView, R.id.notificationTimeContainer, R.id.pushContainerView,
            R.id.soundContainerView, R.id.timeoutFrameView, R.id.countTypeContainerView)
        rows.forEach { row ->
            main.findViewById<View>(row).performClick()
            Screens.settle(100)
            val dialog = main.supportFragmentManager.findFragmentByTag(DialogYesNoFragment.TAG) as DialogYesNoFragment
            assertEquals(main.getString(R.string.sign_in_to_continue),
                dialog.requireView().findViewById<TextView>(R.id.infoView).text.toString())
            // Only the last row's dialog is accepted; the others are dismissed with the wait
            // button. So the first start found at the end must be SignInActivity.
            if (row == rows.last()) {
                dialog.requireView().findViewById<View>(R.id.premiumButtonView).performClick()
            } else {
                dialog.requireView().findViewById<View>(R.id.waitButtonView).performClick()
            }
            Screens.settle(100)
        }
        assertEquals(SignInActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
    }

    /** Refuses System.exit, so the app's restart leaves this test running. */
    private class NoExit : SecurityManager() {
        /**
         * Both checkPermission overloads allow everything, so that only exit is refused. Without
         * them the manager would also block other operations.
         */
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
        /**
         * The message carries the status, so the test can check that the exit code was 0.
         */
        override fun checkExit(status: Int) = throw SecurityException("exit $status")
    }

    @Test
    fun languageRowStoresTheLocaleAndRestarts() {
        PrefUtils.setPrefFirstOpen(RuntimeEnvironment.getApplication(), 0)
        val main = settingsPage()
        main.findViewById<View>(R.id.languageFrameView).performClick()
        Screens.settle(100)
        val dialog = main.supportFragmentManager.findFragmentByTag(DialogCustomViewFragment.TAG) as DialogCustomViewFragment
        // Spinner position 1 must be stored as the locale "de".
        dialog.requireView().findViewById<Spinner>(R.id.spinner).setSelection(1)
        System.setSecurityManager(NoExit())
        try {
            dialog.requireView().findViewById<View>(R.id.premiumButtonView).performClick()
            // Reached only if the click returned without calling System.exit.
            throw AssertionError("no restart")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            // Removed in finally, so the manager does not outlast this test even when an assertion
            // fails.
            System.setSecurityManager(null)
        }
        assertEquals("de", PrefUtils.getCustomLocale(main))
        val restart = Screens.nextStarted()!!
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        // The restart intent must have FLAG_ACTIVITY_CLEAR_TASK among its flags.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        // Launching the restart runs the splash screen, which starts MainActivity. The new
        // MainActivity must read the stored locale.
        Screens.launch<SplashActivity>(restart)
        val again = Screens.launch<MainActivity>(Screens.nextStarted()!!)
        assertEquals("de", again.resources.configuration.locales[0].language)
        again.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_settings
        Screens.settle(300)
        // The label must show the name of the "de" language in that language.
        assertEquals("Deutsch", again.findViewById<TextView>(R.id.languageLabelView).text.toString())
    }
}
