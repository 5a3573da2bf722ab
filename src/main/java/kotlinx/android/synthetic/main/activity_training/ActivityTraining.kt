// Written in place of the kotlin-android-extensions plugin, which cannot run in this build: one
// property per view id that the code reads through this import.
package kotlinx.android.synthetic.main.activity_training

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * The declared Button type casts the found view on every read. Each read also repeats the lookup
 * in the activity's current layout.
 */
val Activity.finishView: Button get() = findViewById(R.id.finishView)
/**
 * changeTrainingView also exists in the activity_finish package under the same id. The import
 * decides which extension applies.
 */
val Activity.changeTrainingView: View get() = findViewById(R.id.changeTrainingView)
val Activity.pushupsLeftView: TextView get() = findViewById(R.id.pushupsLeftView)
val Activity.progressbarTimer: ProgressBar get() = findViewById(R.id.progressbarTimer)
val Activity.countSwitcherView: View get() = findViewById(R.id.countSwitcherView)
val Activity.countTimeoutSwitcherView: View get() = findViewById(R.id.countTimeoutSwitcherView)
/**
 * SimpleDraweeView is Fresco's view, so Fresco.initialize in App.onCreate must run before this
 * layout is inflated.
 */
val Activity.animationView: SimpleDraweeView get() = findViewById(R.id.animationView)
val Activity.countTypeNameView: TextView get() = findViewById(R.id.countTypeNameView)
val Activity.intervalContainerView: View get() = findViewById(R.id.intervalContainerView)
val Activity.countTimeoutView: TextView get() = findViewById(R.id.countTimeoutView)
val Activity.timerIntervalView: TextView get() = findViewById(R.id.timerIntervalView)
val Activity.sensorView: View get() = findViewById(R.id.sensorView)
