/*
 * Checks where a start from the launcher leads. A fresh install goes from the splash to the intro,
 * and once the first-open preference is set, the splash leads to the home page showing day 1.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntroActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SplashActivity
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before
    fun host() = Screens.startHost()

    @Test
    fun freshInstallGoesFromSplashToIntro() {
        val splash = Screens.launch<SplashActivity>(Screens.launcherIntent())
        assertEquals(SplashActivity::class.java, splash.javaClass)
        assertEquals(IntroActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
    }

    @Test
    fun laterStartOpensHomePageAsGuestAtDayOne() {
        // Setting the first-open preference is what makes this a later start; without it the
        // splash opens the intro, as in the test above.
        PrefUtils.setPrefFirstOpen(RuntimeEnvironment.getApplication(), 0)
        Screens.launch<SplashActivity>(Screens.launcherIntent())
        val main = Screens.launch<MainActivity>(Screens.nextStarted()!!)
        assertEquals("Day 1", main.findViewById<TextView>(R.id.dayView).text.toString())
    }
}
