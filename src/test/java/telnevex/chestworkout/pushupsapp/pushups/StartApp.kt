package telnevex.chestworkout.pushupsapp.pushups

import android.app.Activity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import server.ApiServer

/**
 * Starts the server stand-in (stubs/server) on a free loopback port and points the app at it
 * through the api.base.url property, then starts the app as its host would: the launcher activity
 * first, then each activity the app asks for in turn. It clicks nothing and adds no data; every
 * screen reached is printed and saved to target/screens/NN-Name.png. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {

    @Test
    fun start() {
        System.setProperty("api.base.url", ApiServer().start().baseUrl)
        Screens.startHost()
        var intent = Screens.launcherIntent()
        var n = 1
        while (n <= 10) {
            val activity: Activity = Screens.launch(intent)
            val name = String.format("%02d-%s", n, activity.javaClass.simpleName)
            println("screen $name")
            Screens.save(activity, name)
            intent = Screens.nextStarted() ?: break
            n++
        }
    }
}
