/*
 * Answers a click by calling checkUserIsGuest with the fragment's activity, the view model's guest
 * flag and a PushGuestAction.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.utils.checkUserIsGuest

class PushClickListener(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The PushGuestAction gets this listener, so it can reach the fragment.
        checkUserIsGuest(
            fragment.requireActivity(),
            fragment.viewModel.isGuest,
            PushGuestAction(this@PushClickListener)
        )
    }
}
