/*
 * Answers a click through checkUserIsGuest, passing it a function that toggles sound in the view
 * model and saves the result.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.utils.checkUserIsGuest

class SoundClickListener(val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        checkUserIsGuest(fragment.requireActivity(), fragment.viewModel.isGuest, fun() {
            // The value from toggleSound is what gets saved, and SoundNoopAction is passed as the
            // follow-up.
            fragment.save(fragment.viewModel.toggleSound(), SoundNoopAction)
        })
    }

}
