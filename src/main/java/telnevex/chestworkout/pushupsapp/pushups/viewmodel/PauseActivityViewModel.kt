/*
 * Builds the training set for a given day from the user's initial count, delegating entirely to
 * TrainingSetFactory.
 */
package telnevex.chestworkout.pushupsapp.pushups.viewmodel

import android.app.Application

import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSet
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory

class PauseActivityViewModel(application: Application) : BaseViewModel(application) {
    fun getTrainingSet(day: Int): TrainingSet {
        return TrainingSetFactory.get(user.initialCount, day)
    }
}
