/*
 * Counts push-ups on a timed screen and then hands the result to the next screen. A tap on the
 * counter or a near reading from the proximity sensor calls doPushup, which starts the level
 * animation and calls viewModel.up(). The view model's pushupsLeft LiveData then drives the UI.
 * For a positive value, a 1.2 s progress sweep runs: the loading flag blocks further counts, a
 * tick plays, and the finish button is hidden until the sweep ends. The finish button's target
 * depends on the mode extra, and in record mode it may route through an ad screen.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.lifecycle.ProximitySensorListener
import telnevex.chestworkout.pushupsapp.pushups.lifecycle.SoundPoolListener
import telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.RecordActivityViewModel

class RecordActivity : BaseActivity() {
    companion object {
        /**
         * Intent extra key; its value is MODE_MAX or MODE_RECORD.
         */
        const val MODE = "MODE"
        const val MODE_MAX = 2
        const val MODE_RECORD = 1

        /**
         * context is passed straight to the Intent constructor.
         */
        fun getIntent(context: Context?, mode: Int) =
            Intent(context, RecordActivity::class.java).apply {
                putExtra(MODE, mode)
            }
    }

    private lateinit var viewModel: RecordActivityViewModel
    /**
     * True while the progress sweep runs, so doPushup ignores taps and sensor events during that
     * 1200 ms window.
     */
    var loading = false
    var soundPoolListener: SoundPoolListener? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed() // close this activity and return to previous activity (if there is any)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)
        // The screen stays on for the whole set, since counts can come from the proximity sensor
        // with no touch to wake it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        viewModel = ViewModelProvider(this).get(RecordActivityViewModel::class.java)
        // init() must run before settings and user are read just below.
        viewModel.init()
        // The sound player is only created when the setting equals 1; every later use goes through
        // soundPoolListener?. or the sound flag, so it is never touched when sound is off.
        val sound = viewModel.settings!!.sound == 1
        if (sound) {
            soundPoolListener = SoundPoolListener(baseContext)
            lifecycle.addObserver(soundPoolListener!!)
        }
        // A missing extra falls back to record mode.
        val mode = intent.getIntExtra(MODE, MODE_RECORD)
        // The animation resource is picked by LevelHelper from the user's total count.
        val drawable =
            LevelHelper(viewModel.user.total).levelAnimation
        val request: ImageRequest =
            ImageRequestBuilder.newBuilderWithResourceId(drawable).build()
        val controller =
            Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setAutoPlayAnimations(false).build()
        val sdv: SimpleDraweeView = findViewById(R.id.animationView)
        sdv.controller = controller
        // A scale of 10000 gives the sweep a smooth animation; the bar starts full.
        findViewById<ProgressBar>(R.id.progressbarTimer).setMax(10000)
        findViewById<ProgressBar>(R.id.progressbarTimer).setProgress(10000)
        // Hidden until the first positive count arrives from pushupsLeft.
        findViewById<Button>(R.id.finishView).setVisibility(View.INVISIBLE)
        findViewById<Button>(R.id.finishView).setOnClickListener(View.OnClickListener {
            // block button click
            findViewById<Button>(R.id.finishView).setOnClickListener(null)
            var intent: Intent? = Intent()
            // Max mode passes the current pushupsLeft value to ProgressActivity; the !! throws if
            // the LiveData has no value yet.
            if (mode == MODE_MAX) {
                intent = ProgressActivity.getIntentInit(
                    baseContext,
                    viewModel.pushupsLeft.value!!
                )
            }
            if (mode == MODE_RECORD) {
                // The record is saved before any navigation, so both the ad path and the direct
                // path keep it.
                viewModel.saveRecord()
                // check ad
                if (AdUtils.isNotVIP(applicationContext) && AdManager.interstitialAd != null) {
                    val iad = AdManager.interstitialAd
                    if (iad!!.isLoaded) {
                        intent = IntermediaryActivity.getIntent(baseContext, FinishActivity::class.java.name)
                        startActivity(intent)
                        finish()
                        // Returning here skips the startActivity and finish calls at the end of
                        // the listener.
                        return@OnClickListener
                    }
                }
                intent = Intent(baseContext, FinishActivity::class.java)
            }
            startActivity(intent)
            finish()
        })
        findViewById<TextView>(R.id.pushupsLeftView).setOnClickListener(object :
            View.OnClickListener{
            override fun onClick(p0: View?) {
                doPushup()
            }
        })
        // listen for proximity sensor
        lifecycle.addObserver(ProximitySensorListener(baseContext, object :
            ProximitySensorListener.onSensorChangedListener {
            override fun onSensorChanged(near: Boolean) {
                if (near) {
                    doPushup()
                }
            }
        }))
        // Each new value triggers either a timed sweep (positive) or a plain update (zero or
        // less).
        viewModel.pushupsLeft.observe(this, Observer<Int> { integer ->
            if (integer > 0) {
                findViewById<Button>(R.id.finishView).setVisibility(View.VISIBLE)
                val progressAnimator = ObjectAnimator.ofInt(
                    findViewById(R.id.progressbarTimer), "progress", 10000, 0)
                progressAnimator.apply {
                    duration = 1200
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator?) {
                            loading = true
                            if (sound) {
                                // A multiple of ten gets a distinct tick, for example 20 plays
                                // playTickTen and 21 plays playTick.
                                if (integer % 10 == 0) {
                                    soundPoolListener?.playTickTen()
                                } else {
                                    soundPoolListener?.playTick()
                                }
                            }
                            findViewById<TextView>(R.id.pushupsLeftView).setTextColor(
                                resources.getColor(R.color.colorAccent)
                            )
                            findViewById<TextView>(R.id.pushupsLeftView).setText(integer.toString())
                            findViewById<Button>(R.id.finishView).setVisibility(View.INVISIBLE)
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            findViewById<TextView>(R.id.pushupsLeftView).setTextColor(
                                resources.getColor(R.color.colorWhite)
                            )
                            findViewById<Button>(R.id.finishView).setVisibility(View.VISIBLE)
                            loading = false
                            val sdv =
                                findViewById<SimpleDraweeView>(R.id.animationView)
                            // Stopping the animatable here pairs with the start() in doPushup, so
                            // the figure moves once per counted push-up.
                            val animatable = sdv.controller!!.animatable
                            animatable?.stop()
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                        }

                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                    })
                    start()
                }
            } else {
                // A value of zero or less is shown in white with no sweep, and the finish button
                // keeps its current visibility.
                findViewById<TextView>(R.id.pushupsLeftView).setTextColor(
                    resources.getColor(R.color.colorWhite)
                )
                findViewById<TextView>(R.id.pushupsLeftView).setText(integer.toString())
            }
        })
    }

    /**
     * Ignored during a sweep; the check also stops further counts once pushupsLeft reaches 200.
     */
    fun doPushup() {
        if (loading) {
            return
        }
        if (viewModel.pushupsLeft.value!! < 200) {
            val sdv =
                findViewById<SimpleDraweeView>(R.id.animationView)
            val animatable = sdv.controller!!.animatable
            animatable?.start()
            viewModel.up()
        }
    }
}
