/*
 * Runs one round of a push-up workout: it shows how many push-ups are left, counts each one by
 * screen tap, proximity sensor or a repeating timer, and then opens the pause screen or the finish
 * screen. onCreate reads the round and day from the intent into TrainingActivityViewModel and
 * connects the views. Every counting path goes through doPushup, which calls viewModel.down(); the
 * pushupsLeft LiveData then drives the progress animation and, at zero, the move to the next
 * screen. The countDownTimer field holds the one running timer: initMode, onPause, the dialogs and
 * the back button cancel it, and initMode and onResume start it again.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.util.Timer

import kotlin.concurrent.fixedRateTimer
import kotlin.math.roundToInt
import kotlin.math.roundToLong

import kotlinx.android.synthetic.main.activity_training.*

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.lifecycle.ProximitySensorListener
import telnevex.chestworkout.pushupsapp.pushups.lifecycle.SoundPoolListener
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCountingFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogImageFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper
import telnevex.chestworkout.pushupsapp.pushups.utils.SingleLoopBackend
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.TrainingActivityViewModel

class TrainingActivity : BaseActivity() {

    private var soundPoolListener: SoundPoolListener? = null
    internal lateinit var viewModel: TrainingActivityViewModel
    /**
     * The java.util.Timer behind timer mode. createTimer starts a new thread each time it is
     * called, so this field must be cancelled before it is replaced. initMode does this on its
     * first line.
     */
    internal var countDownTimer: Timer? = null
    /**
     * Keeps finishView counting down for half a second per push-up before it is enabled.
     */
    private var disabledButtonTimer: CountDownTimer? = null
    /**
     * Set to true while the progress animation for the last push-up runs. doPushup returns early
     * when it is set, so no count is taken until the animation ends.
     */
    internal var loading = false

    /**
     * The toolbar home arrow goes through onBackPressed, so it asks the same "finish?" question as
     * the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Ends the round: after round 4 it saves the day and opens FinishActivity, otherwise it opens
     * PauseActivity for the next round. Either way this activity is finished.
     */
    fun next() {
        // Clears the listener so that a second call, from a user tap or from the observer's
        // callOnClick at zero, cannot open the next screen twice.
        finishView.setOnClickListener(null)
        if (viewModel.round == 4) {
            viewModel.saveDay()
            // FinishActivity goes through IntermediaryActivity only for non-VIP users and only
            // when an interstitial ad has already loaded. In every other case it is opened
            // directly. The change-training handlers below use the same test.
            if (AdUtils.isNotVIP(applicationContext) && AdManager.interstitialAd != null && AdManager.interstitialAd!!.isLoaded) {
                startActivity(
                    IntermediaryActivity.getIntent(
                        baseContext,
                        FinishActivity::class.java.name
                    )
                )
            } else {
                startActivity(Intent(baseContext, FinishActivity::class.java))
            }
            finish()
        } else {
            // For example, when round 2 ends this opens PauseActivity with round 3 and the same
            // day.
            val nextRound = viewModel.round + 1
            startActivity(PauseActivity.getIntent(baseContext, nextRound, viewModel.day))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_training)
        // Keeps the display on, because a sensor or timer workout can run for a long time without
        // any touch.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setTitle(R.string.training)

        // Shows the explanation dialog once only, then stores the flag so that later rounds skip
        // it.
        val isExplanationOpen = PrefUtils.getPrefExplanationOpen(baseContext)
        if (!isExplanationOpen) {
            DialogImageFragment().show(supportFragmentManager, "DialogEnterNumberFragment")
            PrefUtils.setPrefExplanationOpen(baseContext,true)
        }

        viewModel =
            ViewModelProvider(this).get(TrainingActivityViewModel::class.java)
        // Both extras fall back to 1 when they are missing, so a bare intent starts round 1 of day
        // 1.
        viewModel.init(intent.getIntExtra(ROUND, 1), intent.getIntExtra(CURRENT_DAY, 1))

        // The sound pool is only created when sound is on; soundPoolListener stays null otherwise,
        // and playTick is called through a safe call.
        if (viewModel.soundOn()) {
            soundPoolListener = SoundPoolListener(baseContext)
            lifecycle.addObserver(soundPoolListener!!)
        }

        // The "too hard" option is hidden in round 1. The pushupsLeft observer shows it once the
        // count moves away from the total.
        changeTrainingView.visibleOrGone(viewModel.round > 1)

        pushupsLeftView.setOnClickListener {
            doPushup()
        }

        finishView.setOnClickListener {
            next()
        }

        val listener = object : ProximitySensorListener.onSensorChangedListener {
            override fun onSensorChanged(near: Boolean) {
                // The sensor counts only when it reports near, when sensor counting is selected,
                // and when no fragment is showing. This means any open dialog, such as the
                // explanation dialog, stops sensor counts.
                if (near
                    && viewModel.settings!!.countType == UserSettings.COUNT_SENSOR
                    && supportFragmentManager.fragments
                        .isEmpty()
                ) {
                    doPushup()
                }
            }
        }

        lifecycle.addObserver(ProximitySensorListener(baseContext, listener))

        val countObserver = Observer<Int> { integer ->
            val total = viewModel.pushupsTotal
            // A value equal to pushupsTotal is skipped, so a value that still holds the starting
            // count does not animate. Any lower value animates the bar down by one step.
            if (integer == null || integer != total) {
                changeTrainingView.visibleOrGone(true)
                // The bar's max is pushupsTotal × 100, so each push-up is 100 units. For example,
                // with 10 push-ups the value 9 moves the progress from 1000 down to 900.
                val animator = ObjectAnimator.ofInt(
                    progressbarTimer,
                    "progress",
                    (integer + 1) * 100,
                    integer * 100
                )
                // The animation lasts countTimeout milliseconds, and loading stays true for that
                // time. With a timeout of 1000, taps are ignored for one second after each counted
                // push-up.
                animator.duration = viewModel.settings!!.countTimeout.toLong()
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        loading = true
                        pushupsLeftView.setTextColor(
                            ContextCompat.getColor(
                                baseContext,
                                R.color.colorAccent
                            )
                        )
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        pushupsLeftView.setTextColor(
                            ContextCompat.getColor(
                                baseContext,
                                R.color.colorWhite
                            )
                        )
                        // At zero the number is replaced by the "next" label in a larger text
                        // size.
                        if (integer!! > 0) {
                            pushupsLeftView.text = integer.toString()
                        } else {
                            pushupsLeftView.text = getString(R.string.next)
                            pushupsLeftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35F)
                        }
                        loading = false
                        // Reaching zero triggers finishView's click listener, which runs next().
                        // This happens only after the last animation ends, so the final step is
                        // still drawn.
                        if (integer != null && integer == 0) {
                            finishView.callOnClick()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {}

                    override fun onAnimationRepeat(animation: Animator?) {}

                })
                animator.start()
            }
            // The timer is stopped as soon as zero arrives, before the animation ends, so no extra
            // ticks call doPushup.
            if (integer != null && integer == 0) {
                countDownTimer?.cancel()
            }
        }
        viewModel.pushupsLeft.observe(this, countObserver)

        pushupsLeftView.text = viewModel.pushupsTotal.toString()
        progressbarTimer.max = viewModel.pushupsTotal * 100
        progressbarTimer.progress = progressbarTimer.max
        initAnimation(1.0)

        // Shows the remaining seconds on the next button until it gets enabled
        disabledButtonTimer = object :
            CountDownTimer((viewModel.pushupsTotal.toDouble() * 0.5 * 1000).roundToLong(), 1000L) {

            override fun onTick(millisUntilFinished: Long) {
                // Rounded seconds minus one. With 20 push-ups the timer runs 10000 ms, so a tick
                // at about 10000 ms left shows 9. A value of 0 or below is not written, and the
                // label stays as it is until onFinish.
                val seconds = (millisUntilFinished.toFloat() / 1000).roundToInt() - 1
                if (seconds > 0) {
                    finishView.text = seconds.toString()
                }
            }

            // Enables finishView, so from here on a tap can end the round early through next().
            override fun onFinish() {
                finishView.isEnabled = true
                finishView.setText(R.string.next)
                disabledButtonTimer?.cancel()
            }
        }
        disabledButtonTimer!!.start()

        changeTrainingView.setOnClickListener {
            countDownTimer?.cancel()
            // When initialCount is already 1 there is nothing to lower, so the partial day is
            // saved without asking the question.
            if (viewModel.user.initialCount == 1) {
                viewModel.saveDayPartially()
                if (AdUtils.isNotVIP(applicationContext) && AdManager.interstitialAd != null && AdManager.interstitialAd!!.isLoaded) {
                    startActivity(
                        IntermediaryActivity.getIntent(
                            baseContext,
                            FinishActivity::class.java.name
                        )
                    )
                } else {
                    val intent = Intent(baseContext, FinishActivity::class.java)
                    startActivity(intent)
                }
                finish()
            } else {
                // Asks whether the workout is too hard. Yes lowers the initial count with
                // setInitialCount before the partial save, No only saves. Both answers go to the
                // finish screen.
                val dialog =
                    DialogYesNoFragment.newInstance(baseContext.getString(R.string.too_hard_question))
                dialog.show(supportFragmentManager, "DialogYesNoFragment")
                dialog.setEventListener(object : DialogYesNoFragment.EventListener {
                    override fun onYes() {
                        viewModel.setInitialCount()
                        viewModel.saveDayPartially()
                        if (AdUtils.isNotVIP(applicationContext) && AdManager.interstitialAd != null && AdManager.interstitialAd!!.isLoaded) {
                            startActivity(
                                IntermediaryActivity.getIntent(
                                    baseContext,
                                    FinishActivity::class.java.name
                                )
                            )
                            finish()
                        } else {
                            val intent = Intent(baseContext, FinishActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }

                    override fun onNo() {
                        viewModel.saveDayPartially()
                        if (AdUtils.isNotVIP(applicationContext) && AdManager.interstitialAd != null && AdManager.interstitialAd!!.isLoaded) {
                            startActivity(
                                IntermediaryActivity.getIntent(
                                    baseContext,
                                    FinishActivity::class.java.name
                                )
                            )
                            finish()
                        } else {
                            val intent = Intent(baseContext, FinishActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }

                    // Closing the dialog without an answer restarts the counting mode, because the
                    // timer was cancelled above.
                    override fun onDismiss() {
                        initMode()
                    }
                })
            }
        }


        countSwitcherView.setOnClickListener {
            countDownTimer?.cancel()
            val dialog =
                DialogCountingFragment.newInstance(AdUtils.isNotVIP(baseContext))
            dialog.show(supportFragmentManager, "DialogYesNoFragment")
            dialog.setEventListener(object : DialogCountingFragment.EventListener {
                override fun onManual() {
                    viewModel.updateCountType(UserSettings.COUNT_MANUAL, -1)
                    initMode()
                }

                override fun onSensor() {
                    viewModel.updateCountType(UserSettings.COUNT_SENSOR, -1)
                    initMode()
                }

                override fun onTimer() {
                    if (!AdUtils.isNotVIP(baseContext)) {
                        viewModel.updateCountType(UserSettings.COUNT_TIMER, -1)
                        initMode()
                    } else {
                        val intent = Intent(baseContext, SubActivity::class.java)
                        startActivity(intent)
                    }
                }

                override fun onDismiss() {
                    initMode()
                }
            })
        }


        // Cycles the timer interval 1000 -> 1500 -> 2000 -> 1000 ms
        countTimeoutSwitcherView.setOnClickListener {
            // Each step passes COUNT_TIMER with the next interval. initMode then cancels the old
            // timer and builds a new one from settings.countTimeout.
            when (viewModel.settings!!.countTimeout) {
                1000 -> {
                    viewModel.updateCountType(UserSettings.COUNT_TIMER, 1500)
                }
                1500 -> {
                    viewModel.updateCountType(UserSettings.COUNT_TIMER, 2000)
                }
                2000 -> {
                    viewModel.updateCountType(UserSettings.COUNT_TIMER, 1000)
                }
                else -> {
                    // Any timeout outside the 1000/1500/2000 cycle passes 0.
                    viewModel.updateCountType(UserSettings.COUNT_TIMER, 0)
                }
            }
            initMode()
        }
    }

    /**
     * Every counting source goes through here: taps, the proximity listener and the timer thread
     * (through runOnUiThread). The loading check keeps any of them from counting during the
     * progress animation.
     */
    fun doPushup() {
        if (loading) return
        soundPoolListener?.playTick()
        animationView?.controller?.animatable?.start()
        // The new count reaches the screen only through the pushupsLeft observer set up in
        // onCreate.
        viewModel.down()
    }

    /**
     * The timer is paused while the confirmation is open. Yes finishes without saving anything,
     * while No or dismissing the dialog resumes the current mode.
     */
    override fun onBackPressed() {
        countDownTimer?.cancel()
        val dialog =
            DialogYesNoFragment.newInstance(baseContext.getString(R.string.are_you_sure_you_want_to_finish))
        dialog.show(supportFragmentManager, "DialogYesNoFragment")
        dialog.setEventListener(object : DialogYesNoFragment.EventListener {
            override fun onYes() {
                finish()
            }

            override fun onNo() {
                initMode()
            }

            override fun onDismiss() {
                initMode()
            }
        })
    }

    /**
     * Stops timer counting while the activity is hidden.
     */
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
    }

    /**
     * Restarts the selected mode each time the activity returns to the front, and also on first
     * start, since onResume follows onCreate.
     */
    override fun onResume() {
        super.onResume()
        initMode()
    }

    /**
     * A CountDownTimer that counts one push-up on every tick and cancels countDownTimer when it
     * finishes.
     */
    private inner class PushupCountDownTimer(
        private val milliseconds: Long,
        millisInFuture: Long,
        countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            doPushup()
        }

        override fun onFinish() {
            countDownTimer?.cancel()
        }
    }

    private class IntervalClickListener(private val owner: TrainingActivity) :
        View.OnClickListener {

        override fun onClick(v: View) {
            // Cycles the interval 500 → 1000 → 1500 → 500 and sets the animation speed to 0.7, 1.0
            // and 0.4 in the same order. Any other interval leaves both values as they are.
            if (owner.viewModel.interval == 500) {
                owner.viewModel.interval = 1000
                owner.viewModel.animationSpeed = 0.7
            } else if (owner.viewModel.interval == 1000) {
                owner.viewModel.interval = 1500
                owner.viewModel.animationSpeed = 1.0
            } else if (owner.viewModel.interval == 1500) {
                owner.viewModel.interval = 500
                owner.viewModel.animationSpeed = 0.4
            }
            owner.timerIntervalView.text = owner.viewModel.interval.toString() + "sec"
            owner.countDownTimer?.cancel()
            // Replaces the running timer, and createTimer takes its period from
            // settings.countTimeout rather than from viewModel.interval.
            owner.countDownTimer =
                owner.createTimer()
            owner.initAnimation(owner.viewModel.animationSpeed)
        }
    }

    fun createTimer(): Timer {
        val interval = viewModel.settings!!.countTimeout.toLong()
        // A non-daemon fixed-rate timer with zero delay, so the first push-up counts at once. With
        // 1500 ms, counts run at 0, 1500 and 3000 ms until cancel() is called.
        return fixedRateTimer("timer", false, 0, interval) {
            // The timer calls back on its own thread, so doPushup is posted to the UI thread
            // because it touches views and the view model.
            runOnUiThread {
                doPushup()
                Log.d("DEBUG_HANDLER", " ")
            }
        }
    }

    /**
     * Loads the animation for the user's level from LevelHelper(viewModel.user.total) without
     * autoplay, and reuses the old controller. doPushup starts it once for each push-up.
     */
    fun initAnimation(rate: Double) {
        animationView.controller =
            Fresco.newDraweeControllerBuilder()
                .setImageRequest(
                    ImageRequestBuilder.newBuilderWithResourceId(
                        LevelHelper(viewModel.user.total).levelAnimation
                    ).build()
                )
                .setAutoPlayAnimations(false)
                .setOldController(animationView.controller)
                .setControllerListener(
                    object : BaseControllerListener<ImageInfo>() {
                        override fun onFinalImageSet(
                            id: String?,
                            imageInfo: ImageInfo?,
                            anim: Animatable?
                        ) {
                            // When the image is an AnimatedDrawable2, its backend is wrapped in
                            // SingleLoopBackend with the given rate and 1.
                            if (anim is AnimatedDrawable2) {
                                anim.setAnimationBackend(
                                    SingleLoopBackend(
                                        anim.animationBackend!!,
                                        rate,
                                        1
                                    )
                                )
                            }
                        }
                    }
                )
                .build()
    }

    fun initMode() {
        // Cancels first so that switching modes never leaves two timer threads counting.
        countDownTimer?.cancel()
        when (viewModel.settings!!.countType) {
            UserSettings.COUNT_MANUAL -> {
                countTypeNameView.text = getString(R.string.manual)
                initAnimation(1.0)
                intervalContainerView.visibleOrGone(false)
            }
            UserSettings.COUNT_SENSOR -> {
                countTypeNameView.text = getString(R.string.sensor)
                initAnimation(1.0)
                intervalContainerView.visibleOrGone(false)
            }
            else -> {
                // Any count type other than manual or sensor is treated as timer mode. This shows
                // the interval controls, uses the view model's animation speed and starts a new
                // timer.
                countTypeNameView.text = getString(R.string.timer)
                intervalContainerView.visibleOrGone(true)
                countTimeoutView.text = viewModel.settings!!.countTimeout.toString()
                initAnimation(viewModel.animationSpeed)
                countDownTimer = createTimer()
            }
        }
    }

    /**
     * Updates sensorView from a save state. SAVING hides it, DONE shows it selected as newState,
     * and ERROR shows it again in the opposite state and displays a message.
     */
    private inner class SensorStateObserver(private val newState: Boolean) :
        Observer<BaseViewModel.STATE> {
        override fun onChanged(state: BaseViewModel.STATE?) {
            state?.let {
                when (it) {
                    BaseViewModel.STATE.SAVING -> {
                        sensorView.visibleOrGone(false)
                    }

                    BaseViewModel.STATE.DONE -> {
                        sensorView.visibleOrGone(true)
                        sensorView.isSelected = newState
                    }

                    BaseViewModel.STATE.ERROR -> {
                        sensorView.visibleOrGone(true)
                        sensorView.isSelected = newState.not()
                        baseContext.showMessage(getString(R.string.percent_placeholder))
                    }
                    else -> {
                    }
                }
            }
        }
    }

    companion object {

        const val ROUND = "ROUND"
        const val CURRENT_DAY = "CURRENT_DAY"

        /**
         * Builds the intent that onCreate reads through the ROUND and CURRENT_DAY extras.
         */
        fun getIntent(context: Context, round: Int, currentDay: Int): Intent {
            val intent = Intent(context, TrainingActivity::class.java)
            intent.putExtra(ROUND, round)
            intent.putExtra(CURRENT_DAY, currentDay)
            return intent
        }
    }
}
