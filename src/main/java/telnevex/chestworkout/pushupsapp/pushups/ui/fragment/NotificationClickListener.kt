/*
 * Handles a click by passing through checkUserIsGuest, asking the view model to toggle
 * notifications, and giving fragment.save a block that reports the resulting settings to
 * UserSettings.notificationCallback.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.utils.checkUserIsGuest

class NotificationClickListener(private val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val owner = fragment.requireActivity()
        checkUserIsGuest(owner, fragment.viewModel.isGuest) {
            fragment.save(fragment.viewModel.toggleNotification()) {
                // This is the same call NotificationCallbackAction makes, and settings must be
                // non-null here.
                UserSettings.notificationCallback(fragment.requireContext(), fragment.viewModel.settings!!)
            }
        }
    }

}
