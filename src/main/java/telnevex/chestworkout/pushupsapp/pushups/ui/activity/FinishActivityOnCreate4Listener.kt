/*
 * Handles the training dialog for a FinishActivity: either button changes the view model's initial
 * count, up for onOk and down for onCancel, before updateTraining saves it.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

internal class FinishActivityOnCreate4Listener(private val activity : FinishActivity) : DialogCustomViewFragment.EventListener {

    override fun onOk() {
        activity.viewModel.incInitialCount()
        activity.updateTraining()
    }

    override fun onCancel() {
        activity.viewModel.decInitialCount()
        activity.updateTraining()
    }
}
