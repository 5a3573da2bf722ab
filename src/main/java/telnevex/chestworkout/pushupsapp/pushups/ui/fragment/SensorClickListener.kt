package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.utils.checkUserIsGuest

class SensorClickListener(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Reads fragment.isGuest rather than viewModel.isGuest(); the toggle and save run only
        // through the guest-check callback.
        checkUserIsGuest(fragment.requireActivity(), fragment.isGuest, fun() {
            fragment.save(fragment.viewModel.toggleSensor(), fun() {})
        })
    }

}
