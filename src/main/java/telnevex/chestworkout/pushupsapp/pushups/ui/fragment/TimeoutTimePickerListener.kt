/*
 * A custom-view dialog listener that keeps a TimeoutClickListener and a TimePicker. On OK, it
 * saves the picker's hour and minute through setNotificationTime, passing a trailing lambda as the
 * after-save action. That lambda calls UserSettings.notificationCallback with the fragment's
 * context and settings.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.TimePicker
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

class TimeoutTimePickerListener(
    val listener: TimeoutClickListener,
    private val timePicker: TimePicker
) : DialogCustomViewFragment.EventListener {
    override fun onOk() {
        listener.fragment.save(
            listener.fragment.viewModel.setNotificationTime(
                timePicker.currentHour, timePicker.currentMinute
            )
        ) {
            // Settings must be non-null when the save finishes, or the `!!` throws.
            UserSettings.notificationCallback(listener.fragment.requireContext(), listener.fragment.viewModel.settings!!)
        }
    }

    override fun onCancel() {}
}
