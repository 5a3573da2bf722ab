/*
 * On yes, stores the entered value with setTimeout and saves it, using TimeoutSavedAction as the
 * after-save action. Cancelling does nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogEnterNumberFragment

class TimeoutEventListener(
    val action: TimeoutDialogAction
) : DialogEnterNumberFragment.EventListener {
    override fun onYes(value: Int) {
        action.listener.fragment.save(
            action.listener.fragment.viewModel.setTimeout(value),
            TimeoutSavedAction
        )
    }

    override fun onCancel() {}
}
