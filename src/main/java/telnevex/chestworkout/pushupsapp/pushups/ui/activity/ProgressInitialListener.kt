/*
 * Routes the initial dialog's choices to ProgressActivity: manual entry that stays open on cancel,
 * auto entry in record mode, and a cancel that does nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogInitialFragment

class ProgressInitialListener(val activity: ProgressActivity) : DialogInitialFragment.EventListener {
    override fun onManualPushupEnterButtonClick() {
        activity.onManualPushupEnter(false)
    }

    override fun onAutoPushupEnterButtonClick() {
        activity.onAutoPushupEnter()
    }

    override fun onCancel() {
    }
}
