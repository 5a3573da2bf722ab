/*
 * Handles the state of a record-count check for MainFragment. While LOADING both buttons are
 * disabled; on ERROR they are re-enabled with a retry-later message. On DONE the count in the
 * fragment's viewModel.limit picks the next step: 0 opens RecordActivity in record mode, 1 asks
 * whether to watch an ad for another record, and any other value shows the premium dialog with the
 * remaining wait. It reaches the views, the view model and the rewarded-video field through the
 * fragment, so it must only receive states while the fragment's view exists and after viewModel is
 * set.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.content.Intent

import androidx.lifecycle.Observer

import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_main.*

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.formatSeconds
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntermediaryActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SubActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogPremiumFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel

internal class SecondaryStateObserver(private val mainFragment: MainFragment) :
    Observer<BaseViewModel.STATE> {
    override fun onChanged(state: BaseViewModel.STATE?) {
        // SAVING and a null state match no branch, so the buttons keep whatever state they had.
        when (state) {
            BaseViewModel.STATE.LOADING -> {
                mainFragment.startTrainingButtonView.isEnabled = false
                mainFragment.recordButtonView.isEnabled = false
            }
            BaseViewModel.STATE.DONE -> {
                mainFragment.startTrainingButtonView.isEnabled = true
                mainFragment.recordButtonView.isEnabled = true
                // DONE is taken to mean viewModel.limit is ready, and a null limit throws here.
                // For example, a count of 1 leads to the ad offer, while a count of 5 or -1 leads
                // to the premium dialog.
                val limit = mainFragment.viewModel.limit!!
                when (limit.count) {
                    0 -> {
                        mainFragment.startActivity(
                            RecordActivity.getIntent(
                                mainFragment.context,
                                RecordActivity.MODE_RECORD
                            )
                        )
                    }
                    1 -> {
                        val message = mainFragment.requireContext()
                            .getString(R.string.more_1_record)
                        val dialogFragment = DialogYesNoFragment.newInstance(message)
                        // Shown on the fragment's parentFragmentManager. The listener is attached
                        // after show(), which only commits a transaction, so no callback is
                        // missed.
                        dialogFragment.show(
                            mainFragment.parentFragmentManager,
                            "DialogYesNoFragment"
                        )
                        dialogFragment.setEventListener(object :
                            DialogYesNoFragment.EventListener {
                            override fun onNo() {}
                            override fun onDismiss() {}
                            override fun onYes() {
                                // Prefers a loaded rewarded ad; the earned reward opens the record
                                // screen.
                                if (mainFragment.rewardedVideoAd != null && mainFragment.rewardedVideoAd!!
                                        .isLoaded
                                ) {
                                    // The video comes from the fragment's rewardedVideoAd field as
                                    // it stands at tap time. Only onUserEarnedReward is
                                    // overridden, so closing early or a failed show does nothing
                                    // here.
                                    mainFragment.rewardedVideoAd!!
                                        .show(mainFragment.requireActivity(), object : RewardedAdCallback() {
                                            override fun onUserEarnedReward(reward: RewardItem) {
                                                // A new video is requested and the field cleared
                                                // before the record screen opens.
                                                mainFragment.initRewarded()
                                                mainFragment.rewardedVideoAd = null
                                                mainFragment.startActivity(RecordActivity.getIntent(mainFragment.context, RecordActivity.MODE_RECORD))
                                            }
                                        })
                                } else {
                                    // With no loaded video in the field, a new one is requested
                                    // right away. Then a loaded interstitial is tried as the route
                                    // through IntermediaryActivity, with RecordActivity's class
                                    // name as the target.
                                    AdManager.getInstance(
                                        mainFragment.context
                                    ).updateVideoAd()
                                    if (AdManager.interstitialAd != null && AdManager.interstitialAd!!
                                            .isLoaded
                                    ) {
                                        mainFragment.startActivity(
                                            IntermediaryActivity.getIntent(
                                                mainFragment.context,
                                                RecordActivity::class.java.name
                                            )
                                        )
                                    } else {
                                        // With neither ad ready, showNow adds the notice at once.
                                        // Both of its buttons are no-ops, so the user stays on the
                                        // home screen.
                                        val m = mainFragment.requireContext()
                                            .getString(R.string.no_video_available)
                                        val d = DialogCustomViewFragment.newInstance(m)
                                        d.showNow(
                                            mainFragment.parentFragmentManager,
                                            "DialogCustomViewFragment"
                                        )
                                        d.setEventListener(object :
                                            DialogCustomViewFragment.EventListener {
                                            override fun onOk() {}
                                            override fun onCancel() {}
                                        })
                                    }
                                }
                            }

                        })
                    }
                    else -> {
                        // The wait comes from limit.time through formatSeconds and uses the locale
                        // code from PrefUtils. Premium opens SubActivity, while Wait and dismiss
                        // do nothing.
                        val message = String.format(
                            Locale(PrefUtils.getCustomLocale(mainFragment.context)),
                            mainFragment.getString(R.string.time_till_next_training),
                            mainFragment.viewModel.limit!!.time.formatSeconds()
                        )
                        val dialogFragment = DialogPremiumFragment.newInstance(message)
                        dialogFragment.show(
                            mainFragment.parentFragmentManager,
                            "DialogPremiumFragment"
                        )
                        dialogFragment.setEventListener(object :
                            DialogPremiumFragment.EventListener {
                            override fun onWait() {}
                            override fun onDismiss() {}
                            override fun onPremium() {
                                mainFragment.startActivity(
                                    Intent(
                                        mainFragment.context,
                                        SubActivity::class.java
                                    )
                                )
                            }

                        })
                    }
                }
            }
            // A failed check re-enables both buttons, so another tap can retry.
            BaseViewModel.STATE.ERROR -> {
                mainFragment.startTrainingButtonView.isEnabled = true
                mainFragment.recordButtonView.isEnabled = true
                mainFragment.context?.showMessage(mainFragment.getString(R.string.there_is_a_problem_try_later))
            }
        }
    }

}
