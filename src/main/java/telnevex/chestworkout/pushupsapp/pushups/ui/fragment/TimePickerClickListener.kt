package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.utils.checkUserIsGuest

class TimePickerClickListener(
    val fragment: SettingsFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The time picker dialog opens through checkUserIsGuest, which also receives the guest
        // flag, rather than directly.
        checkUserIsGuest(
            fragment.requireActivity(), fragment.viewModel.isGuest,
            TimePickerDialogAction(this)
        )
    }
}
