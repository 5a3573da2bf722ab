/*
 * A no-argument callable that hands the fragment view model's settings to
 * UserSettings.pushCallback.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class PushCallbackAction(val listener: PushClickListener) : () -> Unit {
    override operator fun invoke() {
        // The !! throws if settings is still null when invoked.
        UserSettings.pushCallback(listener.fragment.viewModel.settings!!)
    }
}
