/*
 * Connects MainFragment to the RewardedVideoAdListener events. Closing the video asks AdManager
 * for a new one. Earning the reward clears the fragment's rewardedVideoAd field and opens
 * RecordActivity in record mode. All other ad events are ignored.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity

internal class RewardedVideoListener(private val mainFragment: MainFragment) :
    RewardedVideoAdListener {
    override fun onRewardedVideoAdLoaded() {}
    override fun onRewardedVideoAdOpened() {}
    override fun onRewardedVideoStarted() {}
    override fun onRewardedVideoAdClosed() {
        AdManager.getInstance(mainFragment.context).updateVideoAd()
    }

    override fun onRewarded(rewardItem: RewardItem) {
        mainFragment.rewardedVideoAd = null
        mainFragment.startActivity(RecordActivity.getIntent(mainFragment.context, RecordActivity.MODE_RECORD))
    }

    override fun onRewardedVideoAdLeftApplication() {}
    /**
     * A failed load is ignored, so no retry is requested from here.
     */
    override fun onRewardedVideoAdFailedToLoad(i: Int) {}
    override fun onRewardedVideoCompleted() {}
}
