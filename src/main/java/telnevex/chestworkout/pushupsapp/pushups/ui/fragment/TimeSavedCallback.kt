/*
 * After a save, calls UserSettings.notificationCallback with the fragment's context and settings.
 * It reaches the fragment through the event listener, the action and then the click listener.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class TimeSavedCallback(private val listener: TimePickerEventListener) : () -> Unit {
    override fun invoke() {
        UserSettings.notificationCallback(
            listener.action.listener.fragment.requireContext(),
            listener.action.listener.fragment.viewModel.settings!!
        )
    }
}
