/*
 * Runs the rest screen between rounds of a day's training. It lists the day's four set values,
 * enlarges and colours the current round's value, and counts down from the timeout in settings.
 * The progress bar doubles as the store of remaining seconds, so each timer restart in onResume or
 * after the back dialog continues from its value. When the countdown ends, or when next is tapped,
 * it opens the training screen for the same round and day and finishes itself. Pausing the
 * activity or pressing back cancels the timer.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import kotlin.math.roundToInt

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.toMilliseconds
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.PauseActivityViewModel

class PauseActivity: BaseActivity() {

    /**
     * Holds the single running countdown. Each restart path replaces it, and onPause, the back
     * press and onDismiss cancel it.
     */
    private var mTimer: CountDownTimer? = null

    /**
     * Routes the toolbar home arrow to onBackPressed so it shows the same confirm dialog; other
     * items go to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = false
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                result = true
            }
            else -> result = super.onOptionsItemSelected(item)
        }
        return result
    }

    private lateinit var viewModel: PauseActivityViewModel

    companion object {
        const val ROUND = "ROUND"
        const val CURRENT_DAY = "CURRENT_DAY"

        fun getIntent(context: Context, round: Int, currentDay: Int): Intent {
            val intent = Intent(context , PauseActivity::class.java)
            intent.putExtra(ROUND , round)
            intent.putExtra(CURRENT_DAY , currentDay)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pause)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        viewModel = ViewModelProvider(this).get(PauseActivityViewModel::class.java)
        // A missing extra reads as 1, so round and day default to the first.
        val currentRound = intent.getIntExtra(ROUND , 1)
        val currentDay = intent.getIntExtra(CURRENT_DAY, 1)
        val trainingSet = viewModel.getTrainingSet(currentDay)

        //Show Last Exercise

        findViewById<TextView>(R.id.p1View).text = trainingSet.p1.toString()
        findViewById<TextView>(R.id.p2View).text = trainingSet.p2.toString()
        findViewById<TextView>(R.id.p3View).text = trainingSet.p3.toString()
        findViewById<TextView>(R.id.p4View).text = trainingSet.p4.toString()


        //Highlight the current round
        val textView: TextView = if(currentRound == 1) {
            findViewById(R.id.p1View)
        } else if (currentRound == 2) {
            findViewById(R.id.p2View)
        } else if (currentRound == 3) {
            findViewById(R.id.p3View)
        } else if (currentRound == 4) {
            findViewById(R.id.p4View)
        } else {
            findViewById(R.id.p1View)
        }

        textView.setTextColor(
            ContextCompat.getColor(
                baseContext,
                R.color.colorPrimary
            )
        ) //Color
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 65F)


        //Next Button
        findViewById<Button>(R.id.nextButtonView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the same round and day on, and finishing removes this pause screen from
                // the back stack.
                startActivity(TrainingActivity.getIntent(baseContext , currentRound , currentDay))
                finish()
            }
        })

        //Timer
        val maxSeconds = viewModel.settings?.timeout!!
        val progressBar = findViewById<ProgressBar>(R.id.progressbarTimer)
        progressBar.max = maxSeconds
        progressBar.progress = maxSeconds


        val adManager = AdManager.getInstance(baseContext)
        adManager.updateNativeAd(R.string.native_advanced_profile)
    }

    override fun onPause() {
        super.onPause()
        mTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()

        // Any shown fragment, such as the confirm dialog, blocks the restart, so the countdown
        // stays stopped behind it.
        if(supportFragmentManager.fragments.isEmpty()) {
            val timePause = findViewById<ProgressBar>(R.id.progressbarTimer).progress
            mTimer = createTimer(timePause.toMilliseconds())
            mTimer?.start()
        }
    }

    override fun onBackPressed() {
        // The countdown stops while the confirm dialog is open. Answering no, or closing the dialog
        // without an answer, restarts it from the current progress; answering yes finishes the
        // screen.
        mTimer?.cancel()

        val text = baseContext.getString(R.string.are_you_sure_you_want_to_finish)
        val dialog = DialogYesNoFragment.newInstance(text)
        dialog.show(supportFragmentManager , "DialogYesNoFragment")
        dialog.setEventListener(object : DialogYesNoFragment.EventListener{
            override fun onYes() {
                finish()
            }
            override fun onNo() {
                val timePause = findViewById<ProgressBar>(R.id.progressbarTimer).progress
                mTimer = createTimer(timePause.toMilliseconds())
                mTimer?.start()
            }

            override fun onDismiss() {
                // Also runs after onNo, whose timer is replaced here, and after the screen is
                // destroyed with the dialog open, when no timer may start.
                mTimer?.cancel()
                if (!isFinishing && !isDestroyed) onNo()
            }
        })
    }

    /**
     * Ticks once a second and writes the rounded remaining seconds minus one to the text and the
     * progress bar.
     */
    fun createTimer(ms: Long) : CountDownTimer {
        return object : CountDownTimer(ms , 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val timeLeft = millisUntilFinished.toFloat() / 1000
                // For example, 29600 ms rounds to 30 and shows 29. With 1400 ms left the result is
                // 0 and is skipped, so the display keeps its last value until onFinish.
                val seconds = timeLeft.roundToInt() - 1
                if(seconds > 0) {
                    findViewById<TextView>(R.id.timerView).text = seconds.toString()
                    findViewById<ProgressBar>(R.id.progressbarTimer).progress = seconds
                }
            }

            override fun onFinish() {
                //Open the Activity
                findViewById<TextView>(R.id.timerView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.timerView).setText(R.string.go)
                findViewById<TextView>(R.id.timerView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 40F)
                findViewById<ProgressBar>(R.id.progressbarTimer).visibility = View.INVISIBLE
                mTimer?.cancel()
                // Runs the next button's listener, launching the training screen and finishing
                // this one as a tap would.
                findViewById<Button>(R.id.nextButtonView).callOnClick()
            }

        }
    }

}
