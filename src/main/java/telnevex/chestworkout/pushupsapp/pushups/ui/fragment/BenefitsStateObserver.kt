/*
 * Turns each BaseViewModel.STATE it receives into the enabled state of MainFragment's two action
 * buttons. LOADING, SAVING and ERROR disable both buttons, and ERROR also shows a retry-later
 * message. DONE enables both and replays a click on the start-training button. It reaches the
 * buttons through the fragment's synthetic view properties, so it must only receive states while
 * the fragment's view exists.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.fragment_main.*

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel

internal class BenefitsStateObserver(private val mainFragment: MainFragment) : Observer<BaseViewModel.STATE> {
    override fun onChanged(state: BaseViewModel.STATE?) {
        // A null state matches no branch and leaves the buttons unchanged.
        when (state) {
            BaseViewModel.STATE.DONE -> {
                mainFragment.startTrainingButtonView.isEnabled = true
                mainFragment.recordButtonView.isEnabled = true
                // Replaying the click runs the start-training checks again, now against the
                // finished state.
                mainFragment.startTrainingButtonView.callOnClick()
            }
            BaseViewModel.STATE.ERROR -> {
                mainFragment.startTrainingButtonView.isEnabled = false
                mainFragment.recordButtonView.isEnabled = false
                // The message is skipped when the fragment has no context. Both buttons stay
                // disabled here.
                mainFragment.context?.showMessage(mainFragment.getString(R.string.there_is_a_problem_try_later))
            }
            BaseViewModel.STATE.SAVING ->{
                mainFragment.startTrainingButtonView.isEnabled = false
                mainFragment.recordButtonView.isEnabled = false
            }
            BaseViewModel.STATE.LOADING -> {
                mainFragment.startTrainingButtonView.isEnabled = false
                mainFragment.recordButtonView.isEnabled = false
            }
        }
    }

}
