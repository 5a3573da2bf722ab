package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.IntermediaryActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.RecordActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

/**
 * Handles Yes on the extra-record prompt by showing the fragment's rewarded ad, else an
 * interstitial, else a notice dialog.
 */
internal class ViewAdDialogListener(private val mainFragment: MainFragment) :
    DialogYesNoFragment.EventListener {
    override fun onYes() {
        if (mainFragment.rewardedVideoAd != null && mainFragment.rewardedVideoAd!!.isLoaded) {
            // Shown with a null callback, so no reward handler here starts the record screen.
            mainFragment.rewardedVideoAd!!.show(mainFragment.requireActivity(), null)
        } else {
            // When no rewarded ad is ready, a reload is requested before falling back, so a later
            // try may find one.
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
                val m = mainFragment.requireContext().getString(R.string.mtrl_badge_numberless_content_description)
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
