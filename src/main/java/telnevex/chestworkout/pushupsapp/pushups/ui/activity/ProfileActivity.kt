/*
 * Displays one user's profile: name, level title and badge, total and monthly push-up counts,
 * days-in-a-row streak, a ranked history list and earned achievements, with an ad slot for non-VIP
 * users. getIntent puts the user id into the launch intent, and onCreate reads it back, asks
 * ProfileActivityViewModel for a LiveData of Profile, and rebuilds the screen on each emission.
 * History rows are inflated into container_history, which is cleared first so a repeated emission
 * does not duplicate rows. Achievement ids are parsed from a comma-separated string and handed to
 * renderAchievements, which shows the matching catalogue entries in a three-column grid.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.gms.ads.AdView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.model.data.Achievement
import telnevex.chestworkout.pushupsapp.pushups.model.data.AchievementCategory
import telnevex.chestworkout.pushupsapp.pushups.model.data.AchievementFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.CategoryFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.Profile
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.AchievementsAdapter
import telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.view.NonScrollableGridLayoutManager
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.ProfileActivityViewModel

/**
 * Shows user history info
 */
class ProfileActivity : BaseActivity() {


    companion object {
        const val USER_ID = "USER_ID"

        /**
         * Builds the launch intent with the id stored under USER_ID. onCreate falls back to id 1
         * when the extra is absent.
         */
        fun getIntent(context: Context?, userId: Int): Intent {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra(USER_ID, userId)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        // Ad setup runs only for non-VIP users; for VIP users adViewContainer keeps whatever
        // visibility the layout gives it.
        if (AdUtils.isNotVIP(baseContext)) {

            // The native ad is requested before it is read. When getNativeAdView returns null, the
            // else branch puts a banner in the same container instead.
            AdManager.getInstance(baseContext).updateNativeAd(R.string.native_advanced_profile)
            val adContainer = AdManager.getInstance(baseContext).getNativeAdView(R.string.native_advanced_profile, R.layout.ad_unified_short)
            if (adContainer != null) {

                // The container is emptied before the native view is added, so it holds a single
                // ad view.
                findViewById<FrameLayout>(R.id.adViewContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.adViewContainer).addView(adContainer)

                findViewById<FrameLayout>(R.id.adViewContainer).visibility = View.VISIBLE
                // The image and media parts of the native ad layout are hidden, leaving only its
                // remaining views shown in this container.
                adContainer.findViewById<View>(R.id.ad_image).visibility = View.GONE
                adContainer.findViewById<View>(R.id.ad_media).visibility = View.GONE

            } else {
                // In the banner fallback, the size and ad unit id are set before AdManager.update
                // receives the view, because an AdView needs both before it can load.
                val adView = AdView(baseContext)

                adView.adSize = AdManager.getInstance(baseContext).adSize
                adView.adUnitId = getString(R.string.banner_profile_ad_unit_id)
                findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
                findViewById<FrameLayout>(R.id.adViewContainer).visibility = View.VISIBLE
                AdManager.getInstance(baseContext).update(adView)
            }
        }

        val profileViewModel = ViewModelProvider(this).get(ProfileActivityViewModel::class.java)


        // The observer runs again on every Profile emission. The id defaults to 1 when the intent
        // carries no USER_ID.
        profileViewModel.userProfile(intent.getIntExtra(USER_ID, 1)).observe(this, object : Observer<Profile> {
            override fun onChanged(profile: Profile?) {
                // The history list is cleared on every emission, including a null one, so rows
                // from an earlier value never stack up. On null the progress bar stays visible.
                findViewById<LinearLayout>(R.id.container_history).removeAllViews()

                if (profile != null) {
                    findViewById<ProgressBar>(R.id.historyProgressBar).visibility = View.GONE

                    findViewById<TextView>(R.id.textview_name).text = profile.name
                    // LevelHelper is built from profile.total. Its level is used as a string
                    // resource here, and its levelPic as a drawable id below.
                    findViewById<TextView>(R.id.userLevelView).setText(LevelHelper(profile.total).level)
                    findViewById<SimpleDraweeView>(R.id.userLevelImageView).visibility = View.VISIBLE
                    findViewById<SimpleDraweeView>(R.id.levelImageView).setImageURI(profile.picture)
                    findViewById<SimpleDraweeView>(R.id.userLevelImageView).setImageDrawable(ContextCompat.getDrawable(this@ProfileActivity,
                            LevelHelper(profile.total).levelPic))
                    // The count is passed twice: once to pick the plural form and once to fill in
                    // the number. For example, totals of 1 and 25 can select different forms.
                    findViewById<TextView>(R.id.pushupsView).text = getText(R.string.pushups_total).toString() + ":  " + resources.getQuantityString(R.plurals.i_pushups, profile.total, profile.total)
                    findViewById<TextView>(R.id.textview_pushups_this_week).text = getText(R.string.this_month).toString() + " " + resources.getQuantityString(R.plurals.i_pushups, profile.totalMonth, profile.totalMonth)
                    findViewById<TextView>(R.id.textview_days_in_a_row).text = resources.getQuantityString(R.plurals.i_days_in_a_row, profile.daysInRow, profile.daysInRow)

                    val historyList = profile.history

                    // A null or empty history hides the "top last month" heading and leaves
                    // container_history empty.
                    if (historyList.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.topLastMonthTextView).visibility = View.GONE
                    } else {
                        findViewById<TextView>(R.id.topLastMonthTextView).visibility = View.VISIBLE
                        // i is the 1-based rank shown in the place column. It also marks the last
                        // row: with 3 entries, the divider is hidden when i reaches 3.
                        var i = 1

                        for (item in historyList) {
                            val inflater = baseContext
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            // The row is inflated against the container for its layout params, but
                            // with attachToRoot false. It is added explicitly at the end of the
                            // iteration.
                            val view = inflater.inflate(
                                    R.layout.item_training, findViewById<LinearLayout>(R.id.container_history), false)

                            val placeItem = view.findViewById<TextView>(R.id.place_textview)
                            val dateItem = view.findViewById<TextView>(R.id.date_textview)
                            val pushupsItem = view.findViewById<TextView>(R.id.seconds_textview)
                            val divider = view.findViewById<View>(R.id.divider)

                            // The last row has no divider under it
                            if (i == historyList.size) divider.visibility = View.GONE

                            placeItem.text = i.toString()

                            // The pattern is the localized finish_it_by string followed by ",
                            // HH:mm", using the app's custom locale. The time zone is set to UTC,
                            // so times are not shifted to the device zone.
                            SimpleDateFormat(baseContext.getString(R.string.finish_it_by) + ", HH:mm", Locale(PrefUtils.getCustomLocale(baseContext))).apply {
                                timeZone = TimeZone.getTimeZone("UTC")
                            }.apply {
                                dateItem.text = this.format(item.date)
                                pushupsItem.text = item.pushups.toString()
                            }
                            findViewById<LinearLayout>(R.id.container_history).addView(view)

                            i += 1
                        }
                    }
                    // The achievements section's parent is made visible only when the string is
                    // non-empty. Otherwise the section keeps its layout visibility.
                    if (!profile.achievements.isNullOrEmpty()) {
                        val linearLayout = findViewById<LinearLayout>(R.id.achievementsView).parent as View
                        linearLayout.visibleOrGone(true)

                        // Achievements are stored as a comma-separated list of ids
                        val userAchievements = ArrayList<Int>()
                        // Each token goes through toInt, so "3,7,12" gives [3, 7, 12]. The string
                        // must hold bare integers separated only by commas, because any other
                        // token makes toInt throw.
                        profile.achievements?.split(",")?.forEach {
                            userAchievements.add(it.toInt())
                        }
                        renderAchievements(userAchievements)
                    }
                }
            }
        })
    }

    /**
     * Returns early on an empty list without clearing achievementsView. Otherwise it replaces that
     * view's contents with one inflated grid block.
     */
    private fun renderAchievements(userAchievements: List<Int>) {
        if (userAchievements.isEmpty()) return
        findViewById<LinearLayout>(R.id.achievementsView).removeAllViews()

        val categories: List<AchievementCategory> = CategoryFactory.getAll()
        // Keep only the achievements the user has earned

        val achievements = ArrayList<Achievement>()
        // The result follows catalogue order (categories from CategoryFactory, then each
        // category's order), not the order of the user's ids. For example, ids [12, 3] appear as 3
        // then 12 if 3 comes first in the catalogue. Ids that match no catalogue entry are
        // dropped.
        for (category in categories) {
            for (achievement in AchievementFactory.getByCategory(category)) {
                if (userAchievements.contains(achievement.id)) achievements.add(achievement)
            }
        }

        val achievementView = LayoutInflater.from(baseContext).inflate(R.layout.achievement_in_profile, findViewById<LinearLayout>(R.id.achievementsView), false)

        val recyclerView = achievementView.findViewById<RecyclerView>(R.id.recyclerview_achievements)
        // The adapter receives both the filtered achievements and the raw earned ids.
        val adapter = AchievementsAdapter(baseContext, achievements, userAchievements)
        // The grid has 3 columns. setHasFixedSize tells RecyclerView that adapter content changes
        // do not change its own size.
        recyclerView.layoutManager = NonScrollableGridLayoutManager(baseContext, 3)
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)
        findViewById<LinearLayout>(R.id.achievementsView).addView(achievementView)
    }
}
