/*
 * A function object that toggles push through the view model and gives fragment.save a block
 * passing the settings to UserSettings.pushCallback, with no guest check.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

class PushClickAction(private val fragment: SettingsFragment) : () -> Unit {
    override fun invoke() {
        fragment.save(fragment.viewModel.togglePush()) {
            UserSettings.pushCallback(fragment.viewModel.settings!!)
        }
    }

}
