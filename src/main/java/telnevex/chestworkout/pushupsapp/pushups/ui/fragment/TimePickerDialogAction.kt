/*
 * Inflates a TimePicker set to 24-hour mode and preloads it with the stored notification hour and
 * minute. It then shows the picker in a custom-view dialog titled with the reminder-time string.
 * TimePickerEventListener receives this action and the picker, and handles the dialog's result.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.TimePicker
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

class TimePickerDialogAction(
    val listener: TimePickerClickListener
) : () -> Unit {
    override fun invoke() {
        val view = listener.fragment.layoutInflater.inflate(
            R.layout.settings_timepicker,
            null
        )
        val tp = view.findViewById<TimePicker>(R.id.timePicker)
        tp.setIs24HourView(true)
        // Settings must be loaded, because the `!!` throws when they are null.
        tp.currentHour = listener.fragment.viewModel.settings!!.notificationHour
        tp.currentMinute = listener.fragment.viewModel.settings!!.notificationMinute
        val title = listener.fragment.requireContext().getString(R.string.reminder_time)
        with(DialogCustomViewFragment.newInstance(title)) {
            // showNow adds the dialog immediately, before the view and listener are attached.
            showNow(listener.fragment.parentFragmentManager, "DialogCustomViewFragment")
            setView(view)
            setEventListener(TimePickerEventListener(this@TimePickerDialogAction, tp))
        }
    }
}
