/*
 * Drives the home screen. It fills the day, percent, record and level views from the view model's
 * user LiveData, and sends the start-training and record buttons through a chain of checks. Each
 * click tests its branches in order: a pending server sync for signed-in users, then the guest
 * sign-in prompt, then first-time setup (training only), then the daily limit from trainCount for
 * signed-in non-VIP users, and otherwise a direct launch. Observers on the LiveData that the view
 * model returns disable both buttons while work runs and re-enable them afterwards. For non-VIP
 * users it also adds a banner, creates an interstitial and preloads a rewarded video through
 * AdManager. The rewardedVideoAd field carries that video from the record-limit dialog into its
 * callbacks.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback

import java.util.Locale

import kotlinx.android.synthetic.main.fragment_main.*

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.format
import telnevex.chestworkout.pushupsapp.pushups.extensions.formatSeconds
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrInvisible
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntermediaryActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.ProgressActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SubActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogPremiumFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.MainFragmentViewModel

class MainFragment : Fragment() {
    /**
     * Assigned by the hosting MainActivity; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var callback: EventListener
    /**
     * Set in onViewCreated. The button listeners and helper classes such as SecondaryStateObserver
     * read it, so none of them may run before the view is created.
     */
    internal lateinit var viewModel: MainFragmentViewModel
    /**
     * Holds the rewarded video offered by the record-limit dialog. It is filled from
     * AdManager.videoAd when the user accepts and set back to null once the reward is earned.
     */
    internal var rewardedVideoAd: RewardedAd? = null

    /**
     * Hook through which the host can be asked to show the subscription screen.
     */
    interface EventListener {
        fun onShowSub()
    }

    /**
     * Inflates without attaching, because the FragmentManager adds the returned view to container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_main, container, false)

    /**
     * Asks the shared AdManager to refresh its rewarded video. It runs at start for non-VIP users
     * and after a rewarded ad is closed or pays out, so the next offer is not left with a spent
     * ad.
     */
    fun initRewarded() {
        AdManager.getInstance(context).updateVideoAd()}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model outlives configuration changes but is cleared
        // with the fragment.
        viewModel = ViewModelProvider(this).get(MainFragmentViewModel::class.java)
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and the
        // view lookups below only run while a view exists.
        viewModel.userLive.observe(viewLifecycleOwner, Observer {
            // The progress bar, percent and day views follow !needInit, while the record date
            // below is switched with View.GONE directly.
            progressBarView.visibleOrInvisible(!it.needInit)
            percentView.visibleOrInvisible(!it.needInit)
            dayView.visibleOrInvisible(!it.needInit)
            // These numbers use Locale.getDefault(), whereas the limit dialogs further down format
            // with the locale code kept by PrefUtils.
            dayView.text = String.format(Locale.getDefault(), resources.getString(R.string.day_placeholder), resources.getString(R.string.day), it.currentDay)
            percentView.text = String.format(Locale.getDefault(), resources.getString(R.string.percent_placeholder), it.percent)
            // The same percent feeds the text and the bar, so the two always agree.
            progressBarView.progress = it.percent
            recordView.text = it.record.toString()
            // With no record date the line is removed with GONE. With one, format builds the text
            // from the date and the finish-it-by template.
            if (it.recordDate != null) {
                recordDateView.text = it.recordDate?.format(context, getString(R.string.finish_it_by))
                recordDateView.visibility = View.VISIBLE
            } else {
                recordDateView.visibility = View.GONE
            }
            // LevelHelper picks the level picture from the user's total. requireContext() throws
            // if the fragment is detached when this runs.
            levelPicView.setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    LevelHelper(it.total).levelMainPic
                )
            )
        })

        // Start-training checks, top to bottom: a signed-in user with unsynced data syncs first; a
        // guest who already had the first training is asked to sign in; a user still needing setup
        // gets ProgressActivity's init intent; a signed-in non-VIP user goes through the limit
        // check; anyone else starts training at once.
        startTrainingButtonView.setOnClickListener {
            if (!viewModel.isGuest && viewModel.needSync()) {
                // While the sync is LOADING or SAVING both buttons are disabled, so a second tap
                // cannot start another sync.
                viewModel.saveOnServer().observe(viewLifecycleOwner, object : Observer<BaseViewModel.STATE> {
                    override fun onChanged(state: BaseViewModel.STATE?) {
                        when (state) {
                            BaseViewModel.STATE.DONE -> {
                                startTrainingButtonView.isEnabled = true
                                recordButtonView.isEnabled = true
                                // Replaying the click walks the checks again after the save, so
                                // the user continues without tapping twice.
                                startTrainingButtonView.callOnClick()
                            }
                            // A failed sync leaves both buttons disabled and shows the retry-later
                            // message. context can be null once the fragment is detached, and then
                            // no message appears.
                            BaseViewModel.STATE.ERROR -> {
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                                context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                            }
                            BaseViewModel.STATE.SAVING ->{
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                            }
                            BaseViewModel.STATE.LOADING -> {
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                            }
                        }
                    }
                })
            } else if (viewModel.isGuest && viewModel.user.guestHadFirstTraining) {
                val message = requireActivity().getString(R.string.sign_in_to_continue)
                val dialogFragment = DialogYesNoFragment.newInstance(message)
                dialogFragment.show(requireActivity().supportFragmentManager, "DialogYesNoFragment")
                // The listener is set after show(), which only commits a transaction, so the
                // dialog cannot call back before this line.
                dialogFragment.setEventListener(object : DialogYesNoFragment.EventListener {
                    override fun onDismiss() {
                    }

                    override fun onYes() {
                        val intent = Intent(context, SignInActivity::class.java)
                        startActivity(intent)
                    }

                    override fun onNo() {
                    }
                })
            } else if (viewModel.needInit()) {
                // A user who has not finished setup goes to ProgressActivity's init intent instead
                // of a training.
                startActivity(ProgressActivity.getIntentInit(context))
            } else if (AdUtils.isNotVIP(context) && !viewModel.isGuest) {
                viewModel.trainCount(History.TYPE_SET).observe(viewLifecycleOwner, object :
                    Observer<BaseViewModel.STATE> {
                    override fun onChanged(state: BaseViewModel.STATE?) {
                        when (state) {
                            BaseViewModel.STATE.LOADING -> {
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                            }
                            BaseViewModel.STATE.DONE -> {
                                startTrainingButtonView.isEnabled = true
                                recordButtonView.isEnabled = true
                                // DONE is read as meaning viewModel.limit is ready, and a null
                                // limit throws at the !!. The count picks the route: 0 opens
                                // ProgressActivity at once; 1 goes through IntermediaryActivity
                                // with ProgressActivity's class name as the target; any other
                                // value, such as 2 or a negative number, shows the premium dialog
                                // with the wait time.
                                viewModel.limit!!.let { limit ->
                                    when (limit.count) {
                                        0 -> {
                                            startActivity(ProgressActivity.getIntent(context))
                                        }
                                        1 -> {
                                            startActivity(IntermediaryActivity.getIntent(context, ProgressActivity::class.java.name))
                                        }
                                        else -> {
                                            // The wait comes from limit.time through formatSeconds
                                            // and is formatted with the locale code stored by
                                            // PrefUtils, not the device default.
                                            val message = String.format(Locale(PrefUtils.getCustomLocale(context)), getString(R.string.time_till_next_training), viewModel.limit!!.time.formatSeconds())
                                            val dialogFragment = DialogPremiumFragment.newInstance(message)
                                            dialogFragment.show(parentFragmentManager, "DialogPremiumFragment")
                                            // Wait and dismiss do nothing. Premium opens
                                            // SubActivity.
                                            dialogFragment.setEventListener(object : DialogPremiumFragment.EventListener {
                                                override fun onWait() {

                                                }

                                                override fun onDismiss() {

                                                }

                                                override fun onPremium() {
                                                    startActivity(Intent(context, SubActivity::class.java))
                                                }

                                            })
                                        }
                                    }
                                }
                            }
                            // Unlike a failed sync, a failed limit check re-enables both buttons,
                            // so the user can tap again.
                            BaseViewModel.STATE.ERROR -> {
                                startTrainingButtonView.isEnabled = true
                                recordButtonView.isEnabled = true
                                context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                            }
                        }
                    }

                })
            } else {
                // Reached by VIP users and by guests still on their first training.
                startActivity(ProgressActivity.getIntent(context))
            }
        }

        // Non-VIP users get a banner built in code. Its size comes from AdManager and its unit id
        // from resources, and it is added to adViewContainer before being handed to
        // AdManager.update. createInterstitialAd is also called here, and the record flow later
        // checks AdManager.interstitialAd.isLoaded.
        if (AdUtils.isNotVIP(context)) {
            adViewContainer.visibility = View.VISIBLE
            val adView = AdView(context)
            adView.adSize = AdManager.getInstance(context).adSize
            adView.adUnitId = getString(R.string.banner_main_ad_unit_id)
            adViewContainer.addView(adView)
            AdManager.getInstance(context).update(adView)
            AdManager.getInstance(context).createInterstitialAd()
            // Non-VIP users see the premium container and the benefits link to SubActivity. VIP
            // users see the premium badge instead.
            benefitsView.setOnClickListener { startActivity(Intent(context, SubActivity::class.java)) }
            premiumContainer.visibleOrGone(true)
            premiumBadgeView.visibleOrGone(false)
        } else {
            premiumBadgeView.visibleOrGone(true)
            premiumContainer.visibleOrGone(false)
        }

        // Preloading here gives the record-limit dialog a chance to find a loaded video the first
        // time it is offered.
        if (AdUtils.isNotVIP(context)) {
            initRewarded()
        }

        // The record checks follow the same order as start training, with two differences: there
        // is no setup check, and at count 1 the user can watch an ad to unlock another record.
        recordButtonView.setOnClickListener {
            if (!viewModel.isGuest && viewModel.needSync()) {
                viewModel.saveOnServer().observe(viewLifecycleOwner, object : Observer<BaseViewModel.STATE> {
                    override fun onChanged(state: BaseViewModel.STATE?) {
                        when (state) {
                            BaseViewModel.STATE.DONE -> {
                                startTrainingButtonView.isEnabled = true
                                recordButtonView.isEnabled = true
                                // On a successful save the record click is replayed with the
                                // synced data.
                                recordButtonView.callOnClick()
                            }
                            // As with training, a failed sync keeps both buttons disabled and
                            // shows the retry-later message.
                            BaseViewModel.STATE.ERROR -> {
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                                context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                            }
                            BaseViewModel.STATE.SAVING ->{
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                            }
                            BaseViewModel.STATE.LOADING -> {
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                            }
                        }
                    }
                })
            } else if (viewModel.user.guestHadFirstTraining) {
                val message = requireActivity().getString(R.string.sign_in_to_continue)
                val dialogFragment = DialogYesNoFragment.newInstance(message)
                dialogFragment.show(requireActivity().supportFragmentManager, "DialogYesNoFragment")
                dialogFragment.setEventListener(object : DialogYesNoFragment.EventListener {
                    override fun onDismiss() {
                    }

                    override fun onYes() {
                        val intent = Intent(context, SignInActivity::class.java)
                        startActivity(intent)
                    }

                    override fun onNo() {
                    }

                })

            } else if (AdUtils.isNotVIP(context) && !viewModel.isGuest) {
                viewModel.trainCount(History.TYPE_SINGLE).observe(viewLifecycleOwner, object :
                    Observer<BaseViewModel.STATE> {
                    override fun onChanged(state: BaseViewModel.STATE?) {
                        when (state) {
                            BaseViewModel.STATE.LOADING -> {
                                startTrainingButtonView.isEnabled = false
                                recordButtonView.isEnabled = false
                            }
                            BaseViewModel.STATE.DONE -> {
                                startTrainingButtonView.isEnabled = true
                                recordButtonView.isEnabled = true
                                // DONE again assumes viewModel.limit is set. A count of 0 opens
                                // RecordActivity in record mode; 1 offers an ad in exchange for
                                // one more record; any other count, for example 3, shows the
                                // premium dialog with the remaining wait.
                                viewModel.limit!!.let { limit ->
                                    when (limit.count) {
                                        0 -> {
                                            startActivity(RecordActivity.getIntent(context, RecordActivity.MODE_RECORD))
                                        }
                                        1 -> {
                                            val message =
                                                requireContext().getString(R.string.more_1_record)
                                            val dialogFragment =
                                                DialogYesNoFragment.newInstance(message)
                                            dialogFragment.show(
                                                parentFragmentManager,
                                                "DialogYesNoFragment"
                                            )
                                            // No and dismiss leave the user on the home screen
                                            // with nothing opened.
                                            dialogFragment.setEventListener(object :
                                                DialogYesNoFragment.EventListener {
                                                override fun onDismiss() {
                                                }

                                                // Ad sources are tried in order: a loaded rewarded
                                                // video, then a loaded interstitial through
                                                // IntermediaryActivity, then a no-video notice.
                                                override fun onYes() {
                                                    // AdManager's current video is copied into the field
                                                    // on each Yes, so the callbacks below work on the ad
                                                    // about to be shown.
                                                    rewardedVideoAd = AdManager.videoAd
                                                    if (rewardedVideoAd != null && rewardedVideoAd!!.isLoaded) {
                                                        val adCallback = object : RewardedAdCallback() {
                                                            override fun onRewardedAdOpened() {
                                                                // Ad opened.
                                                            }

                                                            // Closing without the reward requests a new video
                                                            // but does not open RecordActivity.
                                                            override fun onRewardedAdClosed() {
                                                                initRewarded()
                                                            }

                                                            override fun onUserEarnedReward(reward: RewardItem) {
                                                                // User earned reward.
                                                                initRewarded()
                                                                // Cleared so the field no longer points at the ad
                                                                // that has just paid out.
                                                                rewardedVideoAd = null
                                                                startActivity(
                                                                    RecordActivity.getIntent(
                                                                        context,
                                                                        RecordActivity.MODE_RECORD
                                                                    )
                                                                )
                                                            }

                                                            // A failed show only produces the retry-later
                                                            // message. RecordActivity is not opened and no new
                                                            // video is requested.
                                                            override fun onRewardedAdFailedToShow(
                                                                errorCode: Int
                                                            ) {
                                                                // Ad failed to display.
                                                                context?.showMessage(
                                                                    getString(R.string.there_is_a_problem_try_later)
                                                                )
                                                            }
                                                        }
                                                        rewardedVideoAd?.show(
                                                            activity,
                                                            adCallback
                                                        )
                                                    } else if (AdManager.interstitialAd != null && AdManager.interstitialAd!!.isLoaded) {
                                                        startActivity(
                                                            IntermediaryActivity.getIntent(
                                                                context,
                                                                RecordActivity::class.java.name
                                                            )
                                                        )
                                                    } else {
                                                        // With neither ad ready, showNow adds the notice at
                                                        // once. Its OK and Cancel do nothing, so the user
                                                        // stays on the home screen.
                                                        val m = requireContext().getString(
                                                            R.string.no_video_available
                                                        )
                                                        val d = DialogCustomViewFragment.newInstance(m)
                                                        d.showNow(
                                                            parentFragmentManager,
                                                            "DialogCustomViewFragment"
                                                        )
                                                        d.setEventListener(object :
                                                            DialogCustomViewFragment.EventListener {
                                                            override fun onOk() {
                                                            }

                                                            override fun onCancel() {
                                                            }
                                                        })
                                                    }
                                                }

                                                override fun onNo() {
                                                }
                                            })
                                        }
                                        else -> {
                                            // Same premium-dialog path as training: limit.time is
                                            // formatted with the PrefUtils locale, and Premium
                                            // opens SubActivity.
                                            val message = String.format(
                                                Locale(PrefUtils.getCustomLocale(context)),
                                                getString(R.string.time_till_next_training),
                                                viewModel.limit!!.time.formatSeconds()
                                            )
                                            val dialogFragment =
                                                DialogPremiumFragment.newInstance(message)
                                            dialogFragment.show(
                                                parentFragmentManager,
                                                "DialogPremiumFragment"
                                            )
                                            dialogFragment.setEventListener(object :
                                                DialogPremiumFragment.EventListener {
                                                override fun onWait() {
                                                }

                                                override fun onDismiss() {
                                                }

                                                override fun onPremium() {
                                                    startActivity(
                                                        Intent(
                                                            context,
                                                            SubActivity::class.java
                                                        )
                                                    )
                                                }

                                            })
                                        }
                                    }
                                }
                            }
                            // A failed check re-enables both buttons and shows the retry-later
                            // message.
                            BaseViewModel.STATE.ERROR -> {
                                startTrainingButtonView.isEnabled = true
                                recordButtonView.isEnabled = true
                                context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                            }
                        }
                    }

                })
            } else {
                // Reached by VIP users and by guests without guestHadFirstTraining, who record
                // with no limit check.
                startActivity(RecordActivity.getIntent(context, RecordActivity.MODE_RECORD))
            }
        }
    }

    /**
     * For VIP users the container holds no AdView, so the as? cast gives null and nothing is
     * destroyed.
     */
    override fun onDestroyView() {
        // The banner goes with the view it sits in.
        (adViewContainer.getChildAt(0) as? AdView)?.destroy()
        super.onDestroyView()
    }
}
