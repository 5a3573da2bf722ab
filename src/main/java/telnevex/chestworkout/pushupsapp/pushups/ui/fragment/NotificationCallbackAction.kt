/*
 * A function object that passes the fragment's context and current settings to
 * UserSettings.notificationCallback. The settings must be non-null when it is invoked.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class NotificationCallbackAction(private val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        UserSettings.notificationCallback(fragment.requireContext(), fragment.viewModel.settings!!)
    }

}
