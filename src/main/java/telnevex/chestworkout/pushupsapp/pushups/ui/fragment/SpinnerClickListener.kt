/*
 * A click handler that passes the guest flag and a SpinnerDialogAction to checkUserIsGuest. The
 * action keeps this listener so it can reach the fragment.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.utils.checkUserIsGuest

class SpinnerClickListener(
    val fragment: SettingsFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        checkUserIsGuest(fragment.requireActivity(), fragment.viewModel.isGuest, SpinnerDialogAction(this))
    }
}
