/*
 * Shows the push-up plan as a list of days and handles setting a new starting push-up count.
 * onCreate fills a ProgressAdapter from ProgressActivityViewModel: from userLive on day 1,
 * otherwise, for non-guests, from a server load whose state switches between the list and a
 * loading bar. The INIT extra set by getIntentInit decides whether the screen opens with the
 * method-choice dialog or the level dialog. Manual entry runs a number dialog, then an optional
 * level dialog, then onLevelChosenEnter, which stores the count and, for non-guests, saves it to
 * the server. Tapping a day calls nextActivity.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.ads.AdView

import kotlinx.android.synthetic.main.activity_progress.*

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.ProgressAdapter
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogEnterNumberFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogInitialFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogLevelFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.ProgressActivityViewModel

class ProgressActivity : BaseActivity() {
    companion object {

        const val PARAM_INITIAL_COUNT = "PARAM_INITIAL_COUNT"

        /**
         * Values of the INIT extra that onCreate compares against; a missing extra reads as -1 and
         * opens no dialog.
         */
        const val INIT_DIALOG = 1
        const val INIT_LEVEL = 2
        const val INIT_ADS = 2

        const val INIT = "INIT"

        fun getIntent(context: Context?): Intent {
            val intent = Intent(context, ProgressActivity::class.java)
            // With CLEAR_TOP, an instance already in the task is reused and the activities above
            // it are removed.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }

        fun getIntentInit(context: Context?): Intent {
            val intent = Intent(context, ProgressActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(ProgressActivity.INIT, ProgressActivity.INIT_DIALOG)
            return intent
        }

        /**
         * Used when a count is already known, so onCreate goes straight to the level step with
         * PARAM_INITIAL_COUNT.
         */
        fun getIntentInit(context: Context?, initialCount: Int): Intent {
            val intent = Intent(context, ProgressActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra(ProgressActivity.INIT, ProgressActivity.INIT_LEVEL)
            intent.putExtra(ProgressActivity.PARAM_INITIAL_COUNT, initialCount)
            return intent
        }
    }

    private lateinit var viewModel: ProgressActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_progress)

        setTitle(R.string.plan)

        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        // Row clicks report a day number, which is forwarded to nextActivity.
        val adapter = ProgressAdapter(baseContext)
        adapter.setListener(object : ProgressAdapter.ItemClickListener {
            override fun onItemClick(day: Int) {
                nextActivity(day)
            }
        })

        progressRecyclerView.setHasFixedSize(true)
        progressRecyclerView.layoutManager = LinearLayoutManager(baseContext)
        progressRecyclerView.adapter = adapter

        // ViewModelProvider keeps the same view model across configuration changes, so a recreated
        // activity reuses its state.
        viewModel = ViewModelProvider(this).get(ProgressActivityViewModel::class.java)

        viewModel.userLive.observe(this, Observer {
            // The check reads viewModel.user rather than the emitted value; on any other day the
            // list is filled by the server load below instead.
            if (viewModel.user.currentDay == 1) {
                adapter.setData(it.currentDay, viewModel.getTrainingSet())
                adapter.notifyDataSetChanged()
            }
        })

        if (!viewModel.isGuest) {
            // Guests and day-1 users never start this load, so their list comes only from the
            // userLive observer.
            if (viewModel.user.currentDay != 1) {
                //get actual data
                viewModel.observerSets().observe(this, Observer {
                    it?.let { state ->
                        when (state) {
                            BaseViewModel.STATE.LOADING ->  {
                                progressRecyclerView.visibleOrGone(false)
                                progressLoadingBarView.visibleOrGone(true)
                            }
                            // On failure the list stays visible with whatever it held before, and
                            // a message is shown.
                            BaseViewModel.STATE.ERROR -> {
                                progressRecyclerView.visibleOrGone(true)
                                progressLoadingBarView.visibleOrGone(false)
                                baseContext.showMessage(getString(R.string.there_is_a_problem_try_later))
                            }
                            BaseViewModel.STATE.DONE -> {
                                progressRecyclerView.visibleOrGone(true)
                                progressLoadingBarView.visibleOrGone(false)
                                // Builds the day rows from the loaded historySet rather than from
                                // the default plan used on day 1.
                                adapter.setData(viewModel.user.currentDay, viewModel.getTrainingSet(viewModel.historySet))
                                adapter.notifyDataSetChanged()
                            }
                            BaseViewModel.STATE.DEFAULT -> {
                                progressRecyclerView.visibleOrGone(true)
                                progressLoadingBarView.visibleOrGone(false)
                            }
                        }
                    }
                })
            }
        }

        //Dialog Initial
        if (intent.getIntExtra(INIT, -1) == INIT_DIALOG) {
            // Recreated with the same intent (e.g. after rotation), the restored dialog gets its
            // listener back and no second one is shown.
            val dialog = supportFragmentManager.findFragmentByTag("DialogInitialFragment") as DialogInitialFragment? ?: DialogInitialFragment()
            if (savedInstanceState == null) dialog.show(supportFragmentManager, "DialogInitialFragment")
            dialog.setEventListener(object : DialogInitialFragment.EventListener {
                override fun onAutoPushupEnterButtonClick() {
                    onAutoPushupEnter()
                }

                override fun onManualPushupEnterButtonClick() {
                    onManualPushupEnter(true)
                }

                override fun onCancel() {
                    finish()
                }
            })

        }

        //Dialog Level
        if (intent.getIntExtra(INIT, -1) == INIT_LEVEL) {
            // Falls back to 1 if the intent has no count.
            val count = intent.getIntExtra(PARAM_INITIAL_COUNT, 1)
            // When the view model says no level choice is needed, the given count is applied
            // directly.
            if (viewModel.showLevelDialog(count)) {
                val dialog = supportFragmentManager.findFragmentByTag("DialogLevelFragment") as DialogLevelFragment? ?: DialogLevelFragment.newInstance(count)
                dialog.setEventListener(object : DialogLevelFragment.EventListener {
                    override fun onLevelChosen(initialCount: Int) {
                        onLevelChosenEnter(initialCount)
                    }

                    override fun onCancel() {
                        finish()
                    }
                })
                // As with the initial dialog, a recreated activity only reattaches the listener to
                // the restored fragment.
                if (savedInstanceState == null) dialog.show(supportFragmentManager, "DialogLevelFragment")
            } else if (savedInstanceState == null) {
                // Skipped on recreation so the count is not stored and saved a second time.
                onLevelChosenEnter(count)
            }
        }


        resetButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Unlike the dialog opened from the intent, this one passes false to manual entry
                // and ignores cancel, so the plan screen stays open.
                val dialog = DialogInitialFragment()
                dialog.setEventListener(object : DialogInitialFragment.EventListener {
                    override fun onAutoPushupEnterButtonClick() {
                        onAutoPushupEnter()
                    }

                    override fun onManualPushupEnterButtonClick() {
                        onManualPushupEnter(false)
                    }

                    override fun onCancel() {
                    }
                })
                dialog.show(supportFragmentManager, "DialogInitialFragment")
            }
        })

        //Add banner
        if (AdUtils.isNotVIP(baseContext)) {
            adViewContainer.visibility = View.VISIBLE

            val adView = AdView(baseContext)
            adView.adSize = AdManager.getInstance(baseContext).adSize
            adView.adUnitId = getString(R.string.banner_progress_ad_unit_id)
            adViewContainer.addView(adView)
            AdManager.getInstance(baseContext).update(adView)
        }
    }

    // Asks for the max number of push-ups (range 1..150)
    fun onManualPushupEnter(finish: Boolean) {
        // Prefills the user's previous initial count, or 10 when none is stored (0).
        val dialog = DialogEnterNumberFragment.newInstance(baseContext.getString(R.string.max_amount_pushups), 1, 150,
                if (viewModel.user.initialCount == 0) 10 else viewModel.user.initialCount)

        dialog.show(supportFragmentManager, "DialogEnterNumberFragment")

        dialog.setEventListener(object : DialogEnterNumberFragment.EventListener {
            override fun onCancel() {
                // The finish flag is true only when this flow was opened from the intent, where no
                // plan exists to go back to.
                if (finish)
                    finish()
            }

            override fun onYes(value: Int) {
                // Same rule as in onCreate: the level dialog appears only when showLevelDialog
                // accepts the entered value, otherwise the value is used as the count.
                if (viewModel.showLevelDialog(value)) {
                    val dialog = DialogLevelFragment.newInstance(value)
                    dialog.setEventListener(object : DialogLevelFragment.EventListener {
                        override fun onLevelChosen(initialCount: Int) {
                            onLevelChosenEnter(initialCount)
                        }

                        override fun onCancel() {
                            if (finish)
                                finish()
                        }
                    })
                    dialog.show(supportFragmentManager, "DialogLevelFragment")
                } else {
                    onLevelChosenEnter(value)
                }
            }
        })
    }

    fun onAutoPushupEnter() {
        // Replaces this screen with RecordActivity in max mode, where the count is measured
        // instead of typed.
        startActivity(RecordActivity.getIntent(baseContext, RecordActivity.MODE_MAX))
        finish()
    }

    fun onLevelChosenEnter(initialCount: Int) {
        // The count is stored locally first; guests stop here with nothing sent to the server.
        viewModel.setInitialCount(initialCount)
        if (!viewModel.isGuest) {
            viewModel.saveOnServer().observe(this, Observer {
                it?.let { state ->
                    when (state) {
                        BaseViewModel.STATE.SAVING -> {
                            progressRecyclerView.visibleOrGone(false)
                            progressLoadingBarView.visibleOrGone(true)
                        }
                        BaseViewModel.STATE.ERROR -> {
                            baseContext.showMessage(getString(R.string.there_is_a_problem_try_later))
                            // A failed save closes the screen after the message.
                            finish()
                        }
                        // DONE and DEFAULT both end with the list visible and the loading bar
                        // hidden.
                        BaseViewModel.STATE.DONE, BaseViewModel.STATE.DEFAULT -> {
                            progressRecyclerView.visibleOrGone(true)
                            progressLoadingBarView.visibleOrGone(false)
                        }
                    }
                }

            })
        }
    }

    fun nextActivity(day: Int) {
        // Every day except 21 opens PauseActivity for that day, with 1 as its other argument; day
        // 21 replaces this screen with RecordActivity in max mode.
        if (day != 21) {
            val intent = PauseActivity.getIntent(baseContext, 1, day)
            startActivity(intent)
        } else {
            finish()
            startActivity(RecordActivity.getIntent(baseContext, RecordActivity.MODE_MAX))
        }
    }
}
