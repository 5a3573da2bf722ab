/*
 * Confirming the yes/no dialog opens the given day through ProgressActivity.nextActivity;
 * declining does nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

class ProgressDayYesNoListener(val activity: ProgressActivity, val day: Int) : DialogYesNoFragment.EventListener {
    override fun onYes() {
        activity.nextActivity(day)
    }

    override fun onNo() {
    }
}
