/*
 * Listener for information-only DialogCustomViewFragment dialogs: OK and Cancel both do nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

internal class NoOpCustomViewListener : DialogCustomViewFragment.EventListener {
    override fun onOk() {}
    override fun onCancel() {}
}
