/*
 * Calls UserSettings.notificationCallback with the fragment's context and settings, reaching the
 * fragment through TimeoutEventListener, its action and the click listener.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class TimeoutNotificationCallback(
    private val listener: TimeoutEventListener
) : () -> Unit {
    override fun invoke() {
        UserSettings.notificationCallback(
            listener.action.listener.fragment.requireContext(),
            listener.action.listener.fragment.viewModel.settings!!
        )
    }
}
