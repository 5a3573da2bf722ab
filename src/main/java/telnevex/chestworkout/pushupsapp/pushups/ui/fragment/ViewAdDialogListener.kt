/*
 * Yes-handler for a yes/no dialog that lets the user reach the record screen through an ad,
 * working through MainFragment from outside it. It first tries a loaded rewarded video from the
 * fragment's rewardedVideoAd field. Failing that, it asks AdManager for a fresh video and tries a
 * loaded interstitial through IntermediaryActivity, and otherwise shows a no-video notice. No and
 * dismiss do nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdCallback

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntermediaryActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

internal class ViewAdDialogListener(private val mainFragment: MainFragment) :
    DialogYesNoFragment.EventListener {
    override fun onYes() {
        if (mainFragment.rewardedVideoAd != null && mainFragment.rewardedVideoAd!!.isLoaded) {
            // The earned reward opens the record screen, as on the home page.
            mainFragment.rewardedVideoAd!!.show(mainFragment.requireActivity(), object : RewardedAdCallback() {
                // Only this event is overridden, so closing the video early or a failed show
                // leaves the user on the home screen.
                override fun onUserEarnedReward(reward: RewardItem) {
                    mainFragment.initRewarded()
                    mainFragment.rewardedVideoAd = null
                    mainFragment.startActivity(RecordActivity.getIntent(mainFragment.context, RecordActivity.MODE_RECORD))
                }
            })
        } else {
            // The new request comes before the interstitial check, so a fresh video is requested
            // whichever fallback is taken.
            AdManager.getInstance(mainFragment.context).updateVideoAd()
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
                // showNow adds the notice at once. Its OK and Cancel are no-ops.
                val m = mainFragment.requireContext().getString(R.string.no_video_available)
                val d = DialogCustomViewFragment.newInstance(m)
                d.showNow(mainFragment.parentFragmentManager, "DialogCustomViewFragment")
                d.setEventListener(object : DialogCustomViewFragment.EventListener {
                    override fun onOk() {}
                    override fun onCancel() {}
                })
            }
        }
    }
    override fun onNo() {}
    override fun onDismiss() {}

}
