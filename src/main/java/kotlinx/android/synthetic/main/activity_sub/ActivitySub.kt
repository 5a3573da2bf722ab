// Written in place of the kotlin-android-extensions plugin, which cannot run in this build: one
// property per view id that the code reads through this import.
package kotlinx.android.synthetic.main.activity_sub

import android.app.Activity
import android.view.View
import android.widget.TextView
import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * Each read searches the layout again. A read before setContentView, or on a layout without the
 * id, fails because the types are non-null.
 */
val Activity.yearSubView: View get() = findViewById(R.id.yearSubView)
val Activity.threeMonthsSubView: View get() = findViewById(R.id.threeMonthsSubView)
val Activity.monthSubView: View get() = findViewById(R.id.monthSubView)
val Activity.subscribeButton: View get() = findViewById(R.id.subscribeButton)
val Activity.closeButtonView: View get() = findViewById(R.id.closeButtonView)
/**
 * The three text views are typed TextView, so the layout must use TextView or a subclass for these
 * ids.
 */
val Activity.monthSubTextView: TextView get() = findViewById(R.id.monthSubTextView)
val Activity.threeMonthsSubTextView: TextView get() = findViewById(R.id.threeMonthsSubTextView)
val Activity.yearSubTextView: TextView get() = findViewById(R.id.yearSubTextView)
val Activity.discount12TextView: TextView get() = findViewById(R.id.discount12TextView)
val Activity.discount3TextView: TextView get() = findViewById(R.id.discount3TextView)
