/*
 * Redraws the count-type row of the settings screen from the stored viewModel.settings.countType.
 * It does this as a no-argument function object the fragment can pass wherever a callback is
 * expected.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.FrameLayout
import android.widget.TextView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class CountTypeOkCallback(private val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        // The three checks are independent. Only COUNT_TIMER makes the timeout frame visible, and
        // a value matching none of them leaves the row as it was. Both settings and the fragment's
        // view must be non-null.
        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_MANUAL) {
            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.manual)
            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
        }
        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_SENSOR) {
            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.sensor)
            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
        }
        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_TIMER) {
            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.timer)
            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(true)
        }
    }

}
