/*
 * Tracks the day-ratings fetch state for a RatingFragment. LOADING shows the days progress bar.
 * DONE and ERROR hide it and pass whatever day ratings the fragment's view model holds to the
 * fragment, and ERROR also shows a try-later message. It reads the fragment's view and its
 * lateinit viewModel, so it can only take states after the fragment's onViewCreated has run.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.ProgressBar

import androidx.lifecycle.Observer

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel

/**
 * Same handling as the observer built inline in RatingFragment.tab2Click, held as a class.
 */
class RatingDaysObserver(private val fragment: RatingFragment) : Observer<BaseViewModel.STATE?> {
    override fun onChanged(state: BaseViewModel.STATE?) {
        when (state) {
            BaseViewModel.STATE.LOADING -> fragment.requireView().findViewById<ProgressBar>(R.id.daysProgressBar).visibleOrGone(true)
            BaseViewModel.STATE.DONE -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.daysProgressBar).visibleOrGone(false)
                fragment.setRatingsDays(fragment.viewModel.ratingsDays)
            }
            // An error still refreshes the list, so cached day ratings, or the no-data label when
            // there are none, stay consistent with the view model.
            BaseViewModel.STATE.ERROR -> {
                fragment.requireView().findViewById<ProgressBar>(R.id.daysProgressBar).visibleOrGone(false)
                fragment.context?.showMessage(fragment.getString(R.string.there_is_a_problem_try_later))
                fragment.setRatingsDays(fragment.viewModel.ratingsDays)
            }
        }
    }
}
