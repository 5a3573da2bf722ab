// Written in place of the kotlin-android-extensions plugin, which cannot run in this build: one
// property per view id that the code reads through this import.
package kotlinx.android.synthetic.main.activity_finish

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * Each property repeats findViewById on every read, without caching. Read them only after the
 * layout is set: before that, or for an id the current layout lacks, there is no view to return.
 * The declared type acts as a cast, so a view of another class under the id fails on read. The
 * same names appear in other packages (adViewContainer, progressLoadingBarView,
 * changeTrainingView, closeButtonView), and the import decides which extension a file uses.
 */
val Activity.adViewContainer: ViewGroup get() = findViewById(R.id.adViewContainer)
val Activity.signInLayout: View get() = findViewById(R.id.signInLayout)
val Activity.totalView: TextView get() = findViewById(R.id.totalView)
val Activity.justNowView: TextView get() = findViewById(R.id.justNowView)
val Activity.monthView: TextView get() = findViewById(R.id.monthView)
val Activity.levelView: TextView get() = findViewById(R.id.levelView)
val Activity.levelImageView: ImageView get() = findViewById(R.id.levelImageView)
val Activity.levelPushupView: TextView get() = findViewById(R.id.levelPushupView)
val Activity.achievementsView: ViewGroup get() = findViewById(R.id.achievementsView)
val Activity.changeTrainingView: View get() = findViewById(R.id.changeTrainingView)
val Activity.summaryView: View get() = findViewById(R.id.summaryView)
val Activity.shimmerView: View get() = findViewById(R.id.shimmerView)
/**
 * contentView is the view with id contentView in this layout, not the window's content.
 */
val Activity.contentView: View get() = findViewById(R.id.contentView)
val Activity.tryAgainView: View get() = findViewById(R.id.tryAgainView)
val Activity.progressLoadingBarView: View get() = findViewById(R.id.progressLoadingBarView)
val Activity.signInButtonView: View get() = findViewById(R.id.signInButtonView)
val Activity.nextButtonView: View get() = findViewById(R.id.nextButtonView)
val Activity.closeButtonView: View get() = findViewById(R.id.closeButtonView)
