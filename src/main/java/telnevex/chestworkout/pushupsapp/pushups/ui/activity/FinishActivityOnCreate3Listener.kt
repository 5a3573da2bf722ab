/*
 * Routes the training dialog's buttons to a FinishActivity: onOk raises the view model's initial
 * count, onCancel lowers it, and each then calls updateTraining.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

internal class FinishActivityOnCreate3Listener(private val activity : FinishActivity) : DialogCustomViewFragment.EventListener {

    override fun onOk() {
        activity.viewModel.incInitialCount()
        activity.updateTraining()
    }

    override fun onCancel() {
        activity.viewModel.decInitialCount()
        activity.updateTraining()
    }
}
