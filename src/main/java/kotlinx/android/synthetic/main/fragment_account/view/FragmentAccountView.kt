// Written in place of the kotlin-android-extensions plugin, which cannot run in this build: one
// property per view id that the code reads through this import.
package kotlinx.android.synthetic.main.fragment_account.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * Lookups start from the receiver. Call these on the fragment's inflated root, since each read
 * searches its subtree again.
 */
val View.signInButtonBlock: View get() = findViewById(R.id.signInButtonBlock)
val View.usernameView: TextView get() = findViewById(R.id.usernameView)
val View.userLevelView: TextView get() = findViewById(R.id.userLevelView)
val View.pushupsView: TextView get() = findViewById(R.id.pushupsView)
val View.nextLevelView: TextView get() = findViewById(R.id.nextLevelView)
val View.userLevelImageView: ImageView get() = findViewById(R.id.userLevelImageView)
/**
 * The same id is a SimpleDraweeView in this layout but an ImageView in activity_finish.
 */
val View.levelImageView: SimpleDraweeView get() = findViewById(R.id.levelImageView)
val View.achievementsView: ViewGroup get() = findViewById(R.id.achievementsView)
val View.signInButtonView: View get() = findViewById(R.id.signInButtonView)
