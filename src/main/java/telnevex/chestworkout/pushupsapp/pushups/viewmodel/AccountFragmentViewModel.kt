/*
 * A view model that adds nothing to the shared base behaviour.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

class AccountFragmentViewModel(application: Application) : BaseViewModel(application)
