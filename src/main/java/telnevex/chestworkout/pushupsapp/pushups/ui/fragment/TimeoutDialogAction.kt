/*
 * Shows a number-entry dialog titled with the timeout-between-exercises string, with the arguments
 * 5, 100 and the stored timeout. TimeoutEventListener handles the user's choice and keeps this
 * action to reach the fragment.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogEnterNumberFragment

class TimeoutDialogAction(
    val listener: TimeoutClickListener
) : () -> Unit {
    override fun invoke() {
        val title = listener.fragment.requireContext().getString(R.string.timeout_between_exercises)
        with(
            DialogEnterNumberFragment.newInstance(
                title, 5,
                100, listener.fragment.viewModel.settings!!.timeout
            )
        ) {
            show(listener.fragment.parentFragmentManager, "DialogEnterNumberFragment")
            setEventListener(TimeoutEventListener(this@TimeoutDialogAction))
        }
    }
}
