// Written in place of the kotlin-android-extensions plugin, which cannot run in this build: one
// property per view id that the code reads through this import.
package kotlinx.android.synthetic.main.fragment_main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * These properties search through requireView(). A read before onCreateView has returned a view,
 * or after that view is destroyed, throws IllegalStateException instead of returning null.
 */
val Fragment.progressBarView: ProgressBar get() = requireView().findViewById(R.id.progressBarView)
val Fragment.percentView: TextView get() = requireView().findViewById(R.id.percentView)
val Fragment.dayView: TextView get() = requireView().findViewById(R.id.dayView)
val Fragment.recordView: TextView get() = requireView().findViewById(R.id.recordView)
val Fragment.recordDateView: TextView get() = requireView().findViewById(R.id.recordDateView)
val Fragment.levelPicView: ImageView get() = requireView().findViewById(R.id.levelPicView)
val Fragment.startTrainingButtonView: View get() = requireView().findViewById(R.id.startTrainingButtonView)
val Fragment.recordButtonView: View get() = requireView().findViewById(R.id.recordButtonView)
/**
 * The name matches the Activity extensions in other packages, but this one searches only the
 * fragment's own view.
 */
val Fragment.adViewContainer: ViewGroup get() = requireView().findViewById(R.id.adViewContainer)
val Fragment.benefitsView: View get() = requireView().findViewById(R.id.benefitsView)
val Fragment.premiumContainer: View get() = requireView().findViewById(R.id.premiumContainer)
val Fragment.premiumBadgeView: View get() = requireView().findViewById(R.id.premiumBadgeView)
