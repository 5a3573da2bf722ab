/*
 * Uploads user settings to the remote service, then fetches them back and stores them locally,
 * reporting each stage as a state on the given LiveData scope.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import androidx.lifecycle.LiveDataScope
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.dao.UserSettingsDao
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings

internal class TrainingActivityViewModelUpdateSensorEnabled(private var model: TrainingActivityViewModel,
                                                            private var service: FitAppsService,
                                                            private var settings: UserSettings,
                                                            private var dao: UserSettingsDao){

    suspend operator fun invoke(liveDataScope: LiveDataScope<BaseViewModel.STATE>) {
        liveDataScope.emit(BaseViewModel.STATE.SAVING)
        try{
            service.updateUserSettings(settings = settings)
        } catch (e: Exception) {
            liveDataScope.emit(BaseViewModel.STATE.ERROR)
        }

        liveDataScope.emit(BaseViewModel.STATE.LOADING)
        try{
            val settings = service.getSettings()
            // The fetched settings take the local settings id so that createOrUpdate writes to the
            // existing record.
            settings?.id = model.settings!!.id
            dao.createOrUpdate(model.user, settings)
        } catch (e: Exception) {
            liveDataScope.emit(BaseViewModel.STATE.ERROR)
        }

        // DONE is emitted at the end of every run, so observers may see ERROR followed by DONE.
        liveDataScope.emit(BaseViewModel.STATE.DONE)
    }
}
