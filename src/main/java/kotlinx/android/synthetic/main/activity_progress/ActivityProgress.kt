// Written in place of the kotlin-android-extensions plugin, which cannot run in this build: one
// property per view id that the code reads through this import.
package kotlinx.android.synthetic.main.activity_progress

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * The getter casts to the declared type. The layout's view must be an androidx Toolbar or the read
 * throws ClassCastException.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.progressRecyclerView: RecyclerView get() = findViewById(R.id.progressRecyclerView)
val Activity.progressLoadingBarView: View get() = findViewById(R.id.progressLoadingBarView)
val Activity.resetButton: View get() = findViewById(R.id.resetButton)
/**
 * The activity_finish package declares the same name and id. Importing both packages into one file
 * makes the name ambiguous.
 */
val Activity.adViewContainer: ViewGroup get() = findViewById(R.id.adViewContainer)
