/*
 * On OK, reads the picker's hour and minute and passes setNotificationTime's result to save with a
 * TimeSavedCallback. Cancelling changes nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.TimePicker
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

class TimePickerEventListener(
    val action: TimePickerDialogAction,
    private val timePicker: TimePicker
) : DialogCustomViewFragment.EventListener {
    override fun onOk() {
        action.listener.fragment.save(
            action.listener.fragment.viewModel.setNotificationTime(
            timePicker.currentHour, timePicker.currentMinute
        ), TimeSavedCallback(this))
    }

    override fun onCancel() {}
}
