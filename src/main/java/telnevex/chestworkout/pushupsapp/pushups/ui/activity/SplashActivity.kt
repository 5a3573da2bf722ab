/*
 * Shows the splash screen until the subscription check finishes, then picks the first real screen.
 * The billing manager held by the view model emits events: CONNECTED starts processSubs and ERROR
 * launches immediately. PROCESSED sends guests straight on, while signed-in users first go through
 * a server save when a sync is needed, or a user refresh otherwise. Every one of these routes ends
 * in launch(), which picks the intro or main screen and finishes the splash.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.utils.AlarmUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.BillingManager
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.SplashActivityViewModel

class SplashActivity : AppCompatActivity() {

    private lateinit var viewModel: SplashActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*Define ViewModel*/
        viewModel = ViewModelProvider(this).get(SplashActivityViewModel::class.java)

        viewModel.billingManager!!.billingEvent.observe(this, Observer { state ->
            if (state == BillingManager.STATE.CONNECTED) viewModel.processSubs(viewModel.isGuest)
            // A failed check leaves the stored flags unchanged and the app goes on.
            if (state == BillingManager.STATE.ERROR) launch()
            if (state == BillingManager.STATE.PROCESSED) {
                if (!viewModel.isGuest) {
                    // When a sync is needed, the save refreshes the user and launch() follows it;
                    // otherwise the user refresh below comes first.
                    if (viewModel.needSync()){
                        // A failed save shows a message but still calls launch(), so a save error
                        // never keeps the user on the splash screen.
                        viewModel.saveOnServer().observe(this, Observer {network ->
                            if (network == null) return@Observer
                            when(network){
                                BaseViewModel.STATE.DONE -> launch()
                                BaseViewModel.STATE.ERROR -> {
                                    baseContext?.showMessage(getString(R.string.there_is_a_problem_try_later))
                                    launch()
                                }
                                else -> {
                                }
                            }


                        })
                    }
                    // Without a sync, a signed-in user waits for the user refresh to finish, or
                    // fail, before leaving the splash screen.
                    else viewModel.getUser().observe(this, Observer {
                        // Both outcomes launch; intermediate states such as loading do nothing.
                        if (it == BaseViewModel.STATE.DONE || it == BaseViewModel.STATE.ERROR) launch()
                    })

                } else {
                    launch()
                }

            }
        })
    }


    internal fun launch() {
        var toCls: Class<*> = MainActivity::class.java
        // A first-open flag of 1 sends the user to the intro and schedules the alarm. Resetting
        // the flag to 0 means later starts skip both and go to MainActivity.
        if (PrefUtils.getPrefFirstOpen(baseContext) == 1) {
            toCls = IntroActivity::class.java
            AlarmUtils.setAlarm(baseContext, 8, 0)
            PrefUtils.setPrefFirstOpen(baseContext, 0)
        }
        // Finishing the splash keeps it out of the back stack, so pressing back from the next
        // screen does not return here.
        startActivity(Intent(this, toCls))
        finish()
    }

    companion object {
        val TAG = SplashActivity::class.java.canonicalName
    }

}
