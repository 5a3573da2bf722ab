/*
 * Shows a number-entry dialog titled with the removal-problem string and prefilled with the stored
 * timeout. Confirming stores the entered number through setTimeout and saves it, with
 * RemovalSavedAction as the after-save action. Settings must already be loaded, because the `!!`
 * throws NullPointerException when they are null.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogEnterNumberFragment

class RemovalDialogAction(
    private val listener: TimeoutClickListener
) : () -> Unit {
    /**
     * The dialog's arguments are the title, 5, 100 and the current timeout, in that order.
     */
    override fun invoke() {
        val title = listener.fragment.requireContext().getString(R.string.problem_with_removal)
        with(
            DialogEnterNumberFragment.newInstance(
                title, 5, 100,
                listener.fragment.viewModel.settings!!.timeout
            )
        ) {
            show(listener.fragment.parentFragmentManager, "DialogEnterNumberFragment")
            // Cancelling does nothing, so the stored timeout stays unchanged.
            setEventListener(object : DialogEnterNumberFragment.EventListener {
                override fun onYes(value: Int) {
                    listener.fragment.save(
                        listener.fragment.viewModel.setTimeout(value),
                        RemovalSavedAction
                    )
                }

                override fun onCancel() {}
            })
        }
    }
}
