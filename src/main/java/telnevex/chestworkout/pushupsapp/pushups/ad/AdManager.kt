package telnevex.chestworkout.pushupsapp.pushups.ad

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone

/**
 * Loads and keeps the app's ads: banners, one interstitial, one rewarded video and one native ad
 * per native ad unit (keyed by the unit's string resource).
 */
class AdManager private constructor(private val context: Context) {

    /**
     * Holds at most one loaded, unused ad per unit. getNativeAdView removes it when it hands the
     * ad out.
     */
    private val nativeAds = HashMap<Int, UnifiedNativeAd>()
    /**
     * The loader is kept per unit so that a later call can see it is still loading.
     */
    private val nativeAdLoaders = HashMap<Int, AdLoader>()

    val adSize: AdSize
        get() = AdSize.SMART_BANNER

    /**
     * Sends a fresh request on every call. The unit id and size must already be set on the view.
     */
    fun update(adView: AdView) {
        adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Keeps an interstitial that is loaded or loading; otherwise requests a new one (a shown ad
     * is no longer loaded).
     */
    fun createInterstitialAd() {
        // Either state counts as usable. Only an ad that has been shown, or has not yet been
        // created, gets replaced.
        if (interstitialAd?.isLoading == true || interstitialAd?.isLoaded == true) return
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = context.getString(R.string.interstitial_ad_unit_id)
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * A rewarded ad can be shown only once, so every call requests a new one.
     */
    fun updateVideoAd() {
        // Replacing videoAd drops the previous ad, even one that was loaded and not yet shown.
        videoAd = RewardedAd(context, context.getString(R.string.rewarded_ad_unit_id)).apply {
            loadAd(AdRequest.Builder().build(), RewardedAdLoadCallback())
        }
    }

    /**
     * Requests a native ad for the unit unless one is already waiting or loading.
     */
    fun updateNativeAd(adUnitStringRes: Int) {
        // A stored ad or a running load means there is nothing to do. Otherwise a new loader
        // replaces the old one.
        if (nativeAds.containsKey(adUnitStringRes) || nativeAdLoaders[adUnitStringRes]?.isLoading == true) return
        val adLoader = AdLoader.Builder(context, context.getString(adUnitStringRes))
            .forUnifiedNativeAd { nativeAds[adUnitStringRes] = it }
            .build()
        // Stored before loadAd, so calls made while it loads find it and return.
        nativeAdLoaders[adUnitStringRes] = adLoader
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Returns the waiting native ad of the unit inflated into layoutRes, or null when none is
     * loaded. The returned view keeps the ad, and the next one is requested at once.
     */
    fun getNativeAdView(adUnitStringRes: Int, layoutRes: Int): ViewGroup? {
        // Removed before use, so the same ad never goes to two views. The request below can then
        // start, because the key is gone.
        val nativeAd = nativeAds.remove(adUnitStringRes)
        updateNativeAd(adUnitStringRes)
        if (nativeAd == null) return null

        // The root of layoutRes must be a UnifiedNativeAdView or the cast throws. With a null
        // parent, the root's layout attributes are dropped.
        val adView = LayoutInflater.from(context).inflate(layoutRes, null) as UnifiedNativeAdView
        // The layout needs all six asset ids. Each cast below throws if its view is missing or of
        // another type.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_icon)
        adView.imageView = adView.findViewById(R.id.ad_image)
        adView.mediaView = adView.findViewById(R.id.ad_media)

        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction
        (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
        // An ad without an icon leaves no empty space.
        adView.iconView.visibleOrGone(nativeAd.icon != null)
        // A video plays in the media view; otherwise the first image is shown.
        val hasVideo = nativeAd.mediaContent?.hasVideoContent() == true
        (adView.imageView as ImageView).setImageDrawable(nativeAd.images.firstOrNull()?.drawable)
        // The image shows only with no video and at least one image. The media view shows only
        // with a video.
        adView.imageView.visibleOrGone(!hasVideo && nativeAd.images.isNotEmpty())
        adView.mediaView.visibleOrGone(hasVideo)
        // The assets are registered and filled before the ad is attached.
        adView.setNativeAd(nativeAd)
        return adView
    }

    companion object {
        private var instance: AdManager? = null

        /**
         * Shared by every caller. Only createInterstitialAd replaces it.
         */
        var interstitialAd: InterstitialAd? = null
            private set

        var videoAd: RewardedAd? = null
            private set

        /**
         * The first call needs a non-null context or throws NullPointerException; later calls
         * ignore the argument. The application context is kept, so no activity is held.
         */
        fun getInstance(context: Context?): AdManager {
            if (instance == null) {
                instance = AdManager(context!!.applicationContext)
            }
            return instance!!
        }
    }
}
