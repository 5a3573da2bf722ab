/*
 * Shows the post-workout summary screen: it places an ad for non-VIP users, then fills in the
 * totals, the latest workout count, the month total, the level and new achievements from the view
 * model's user data. For signed-in users the summary waits on the server save: a shimmer shows
 * while SAVING, and the user observer is attached only once DONE arrives. Guests observe user data
 * at once and get a sign-in button instead. Adjusting training opens a dialog that changes the
 * initial count and then calls updateTraining, which saves again and reports the result.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView

import kotlinx.android.synthetic.main.activity_finish.*

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.model.data.Achievement
import telnevex.chestworkout.pushupsapp.pushups.model.data.AchievementFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.CategoryFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.History
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.AchievementsAdapter
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogInfoFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.view.NonScrollableGridLayoutManager
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel.STATE
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.FinishActivityViewModel

class FinishActivity : BaseActivity() {

    /**
     * Assigned at the top of onCreate and left non-private because other classes in this package,
     * such as the dialog listeners, read it through the activity.
     */
    lateinit var viewModel : FinishActivityViewModel

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish)

        // Must be assigned before anything below reads isGuest, lastHistory, userLive or
        // saveOnServer.
        viewModel = ViewModelProvider(this).get(FinishActivityViewModel::class.java)

        if (AdUtils.isNotVIP(this)) {
            adViewContainer.visibility = View.VISIBLE

            // A null result means no native ad is available for this slot, so the else branch
            // builds a banner instead.
            val nativeAdView = AdManager.getInstance(baseContext).getNativeAdView(R.string.native_advanced_finish, R.layout.ad_unified)
            if (nativeAdView != null) {
                // Clearing the container first keeps the native ad as its only child.
                adViewContainer.removeAllViews()
                adViewContainer.addView(nativeAdView)
            } else {
                val adView = AdView(baseContext)
                // The banner's size and unit id are set before it is handed to AdManager.update,
                // since an AdView needs both before it can load.
                adView.adSize = AdManager.getInstance(baseContext).adSize
                adView.adUnitId = getString(R.string.banner_finish_ad_unit_id)
                adViewContainer.addView(adView)
                AdManager.getInstance(this).update(adView)
            }
        }

        // The sign-in prompt is shown only to guests.
        signInLayout.visibleOrGone(viewModel.isGuest)

        // Rebinds the whole summary on every user emission. Guests attach it immediately, while
        // signed-in users attach it only after the save reaches DONE.
        val userObserver = object : Observer<User> {
            override fun onChanged(user : User) {

                totalView.text = user.total.toString()

                val countLast = viewModel.lastHistory?.pushups.toString()
                justNowView.text = countLast

                monthView.text = user.totalMonth.toString()

                levelView.setText(LevelHelper(user.total).level)
                levelImageView.setImageDrawable(ContextCompat.getDrawable(baseContext, LevelHelper(user.total).levelPic))

                // A value of 0 hides the progress text, and a positive value shows total over
                // target. For example, a total of 120 with the next level at 150 shows "120/150".
                val pushupsOfNextLevel = LevelHelper(user.total).pushupsOfNextLevel
                levelPushupView.visibleOrGone(pushupsOfNextLevel != 0)
                if (pushupsOfNextLevel > 0) {
                    levelPushupView.text = user.total.toString() + "/" + pushupsOfNextLevel
                }

                // Only the latest achievements are shown, and an empty list hides the section
                // entirely.
                if (user.achievementsLastToList().isNotEmpty()) {
                    achievementsView.visibleOrGone(true)
                    renderAchievements(user.achievementsLastToList())
                } else {
                    achievementsView.visibleOrGone(false)
                }
            }
        }

        // Training can only be adjusted by signed-in users after a non-single workout
        changeTrainingView.visibleOrGone(!viewModel.isGuest
                && viewModel.lastHistory?.type != History.TYPE_SINGLE)

        // For signed-in users each save-state change toggles between the summary and a shimmer
        // placeholder.
        if (!viewModel.isGuest) {
            val saveOnServerLive = viewModel.saveOnServer()
            saveOnServerLive.observe(this, object : Observer<STATE> {
                override fun onChanged(state : STATE?) {

                    when(state) {

                        STATE.SAVING -> {
                            summaryView.visibleOrGone(false)
                            shimmerView.visibleOrGone(true)
                        }

                        STATE.DONE-> {
                            summaryView.visibleOrGone(true)
                            shimmerView.visibleOrGone(false)

                            // If DONE is emitted again, observing with the same observer and owner
                            // is ignored by LiveData, so the summary is not bound twice.
                            viewModel.userLive.observe(this@FinishActivity, userObserver)
                        }

                        // An error hides all content and shows the retry view in its place.
                        STATE.ERROR -> {
                            contentView.visibleOrGone(false)
                            tryAgainView.visibleOrGone(true)
                        }

                        // DEFAULT shows the summary like DONE does, but without attaching the user
                        // observer, so the fields stay unbound.
                        STATE.DEFAULT -> {
                            summaryView.visibleOrGone(true)
                            shimmerView.visibleOrGone(false)
                        }

                        // LOADING and null leave the views unchanged.
                        STATE.LOADING -> {
                        }

                        null -> {
                        }
                    }
                }

            })

        } else {

            // Guests skip the server save, so user data is bound right away.
            viewModel.userLive.observe(this,userObserver)

            summaryView.visibleOrGone(true)
            shimmerView.visibleOrGone(false)

            signInButtonView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent(baseContext, SignInActivity::class.java)
                    startActivity(intent)
                }
            })
        }

        nextButtonView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(baseContext, MainActivity::class.java)
                // CLEAR_TOP closes everything above an existing MainActivity in the task,
                // including this screen, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        })

        closeButtonView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val intent = Intent(baseContext, MainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
            }
        })

        changeTrainingView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The button hides before the dialog opens, and nothing in this class shows it
                // again, so training can be adjusted once per visit.
                changeTrainingView.visibleOrGone(false)

                val dialogCustomViewFragment = DialogCustomViewFragment.newInstance(
                        getString(R.string.how_to_change_training),
                        R.drawable.ic_info_outline_white_36dp,
                        R.string.easier,
                        R.string.harder)
                // showNow adds the fragment synchronously, and the listener is attached right
                // after.
                dialogCustomViewFragment.showNow(supportFragmentManager, "DialogCustomViewFragment")
                dialogCustomViewFragment.setEventListener(object : DialogCustomViewFragment.EventListener {
                    // onOk raises the initial count and onCancel lowers it, matching the easier
                    // and harder button order passed above.
                    override fun onOk() {
                        viewModel.incInitialCount()
                        updateTraining()
                    }

                    override fun onCancel() {
                        viewModel.decInitialCount()
                        updateTraining()
                    }
                })
            }
        })
    }

    /**
     * Called after the dialog has changed the initial count. It invokes saveOnServer again and
     * adds a new observer owned by this activity. While SAVING, the content gives way to a
     * progress bar. On DONE it is restored and a confirmation dialog appears. On ERROR the retry
     * view replaces it.
     */
    fun updateTraining() {

        val saveOnServerLive = viewModel.saveOnServer()
        saveOnServerLive.observe(this, object : Observer<STATE> {
            override fun onChanged(state : STATE?) {

                when(state) {

                    STATE.SAVING -> {
                        contentView.visibleOrGone(false)
                        progressLoadingBarView.visibleOrGone(true)
                    }

                    STATE.DONE-> {
                        contentView.visibleOrGone(true)
                        progressLoadingBarView.visibleOrGone(false)

                        val dialogInfoFragment = DialogInfoFragment.newInstance(
                                resources.getString(R.string.training_has_been_adjuested)
                        )
                        dialogInfoFragment.show(supportFragmentManager, "DialogInfoFragment")
                        dialogInfoFragment.setEventListener(object : DialogInfoFragment.EventListener {
                            override fun onOk() {
                                // nothing
                            }
                        })
                    }

                    STATE.ERROR -> {
                        contentView.visibleOrGone(false)
                        tryAgainView.visibleOrGone(true)
                    }

                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Builds Achievement objects for the given ids by scanning every category in CategoryFactory
     * order. The grid therefore follows factory order rather than the order of the id list, and
     * any id with no matching achievement is dropped.
     */
    private fun renderAchievements(userAchievements : List<Int>) {
        // Empty input returns early, leaving any previously rendered grid in place.
        if (userAchievements.isEmpty()) {
            return
        }

        // Removes the previous grid so repeated user emissions do not stack copies.
        achievementsView.removeAllViews()

        val achievements = arrayListOf<Achievement>()
        for (cat in CategoryFactory.getAll()) {
            for (achievement in AchievementFactory.getByCategory(cat)) {
                if (userAchievements.contains(achievement.id)) {
                    achievements.add(achievement)
                }
            }
        }

        val inflater = LayoutInflater.from(baseContext)
        // The container is passed only to supply layout params; attachToRoot is false because the
        // view is added explicitly at the end.
        val achievementView = inflater.inflate(R.layout.achievement_daily, achievementsView, false)
        val rView: RecyclerView = achievementView.findViewById(R.id.recyclerview_achievements)

        val customAdapter = AchievementsAdapter(baseContext, achievements, userAchievements)
        // Uses three columns, so five achievements fill one row and two cells of a second row.
        val gridLayoutManager: RecyclerView.LayoutManager = NonScrollableGridLayoutManager(baseContext, 3)

        rView.layoutManager = gridLayoutManager
        rView.adapter = customAdapter
        rView.setHasFixedSize(true)

        achievementsView.addView(achievementView)
    }

    /**
     * Back returns to MainActivity with CLEAR_TOP, like the next and close buttons. super is not
     * called, so the default back handling does not also run.
     */
    override fun onBackPressed() {
        val intent = Intent(baseContext, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

}
