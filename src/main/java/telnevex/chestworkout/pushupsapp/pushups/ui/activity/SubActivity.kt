/*
 * Shows three subscription plans, lets the user pick one and starts a purchase for it through the
 * view model. Control is driven by billing events. When billing connects, product details are
 * loaded and their prices fill the plan views. A completed purchase is handed to the view model
 * for processing, and once processing finishes the app restarts at the splash screen. A billing
 * error or a failed price query shows a message and closes the screen, and guests are sent to sign
 * in instead of buying.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.SkuDetails
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_sub.*
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.utils.BillingManager
import telnevex.chestworkout.pushupsapp.pushups.utils.LocaleUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.SubActivityViewModel

class SubActivity : BaseActivity() {
    /**
     * These product fields are set only when querySkuDetails finds a matching product ID, so the
     * subscribe handler checks isInitialized first; if a plan is missing from the result, tapping
     * subscribe for it does nothing.
     */
    lateinit var skuDetailsYear: SkuDetails
    lateinit var skuDetails3Months: SkuDetails
    lateinit var skuDetailsMonth: SkuDetails
    private lateinit var viewModel: SubActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_sub)

        title = ""


        viewModel = ViewModelProvider(this).get(SubActivityViewModel::class.java)

        // The year plan starts selected, so subscribe has a plan even before the user taps one,
        // and each click handler below selects its plan and clears the other two.
        yearSubView.isSelected = true

        yearSubView.setOnClickListener {
            yearSubView.isSelected = true
            threeMonthsSubView.isSelected = false
            monthSubView.isSelected = false
        }

        monthSubView.setOnClickListener() {
            yearSubView.isSelected = false
            threeMonthsSubView.isSelected = false
            monthSubView.isSelected = true
        }

        threeMonthsSubView.setOnClickListener() {
            yearSubView.isSelected = false
            threeMonthsSubView.isSelected = true
            monthSubView.isSelected = false
        }

        subscribeButton.setOnClickListener() {
            // The guest check comes first, so a guest never reaches the billing flow whichever
            // plan is selected.
            if (viewModel.isGuest) {
                startActivity(SignInActivity.getIntent(baseContext, 1))
            } else if (threeMonthsSubView.isSelected) {
                if (::skuDetails3Months.isInitialized) {
                    viewModel.launchFlow(this, skuDetails3Months)
                }
            } else if (monthSubView.isSelected) {
                if (::skuDetailsMonth.isInitialized) {
                    viewModel.launchFlow(this, skuDetailsMonth)
                }
            } else if (yearSubView.isSelected) {
                if (::skuDetailsYear.isInitialized) {
                    viewModel.launchFlow(this, skuDetailsYear)
                }
            }
        }

        // The double-bang requires the view model to have created its billing manager by now, or
        // this line throws; events are observed with this activity as the lifecycle owner.
        viewModel.billingManager!!.billingEvent.observe(this, Observer { state ->
            when (state) {
                BillingManager.STATE.ERROR -> {
                    this@SubActivity.showMessage(getString(R.string.there_is_a_problem_try_later))
                    finish()
                }
                // Prices are loaded only in response to CONNECTED, so the plan views show no
                // prices until that event arrives.
                BillingManager.STATE.CONNECTED -> querySkuDetails()
                BillingManager.STATE.PURCHASED -> {
                    viewModel.processSubs()
                }
                BillingManager.STATE.PROCESSED -> {
                    finish()
                    val intent = Intent(baseContext, SplashActivity::class.java)
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, so the app starts
                    // over from the splash screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
        })
        closeButtonView.setOnClickListener { finish() }
    }

    /**
     * Each call adds another observer to the live data that the view model returns, with this
     * activity as the owner.
     */
    fun querySkuDetails() {
        viewModel.querySkuDetails().observe(this, Observer
        {
            if (it != null) {
                // Both totals default to zero, so if the 90 or 365 product is missing, its
                // per-month figure shows 0.
                var price3Months = 0L
                var priceYear = 0L
                for (skuDetails in it) {
                    if (skuDetails.sku == "premium30") {
                        skuDetailsMonth = skuDetails
                        monthSubTextView.text = skuDetailsMonth.price
                    }
                    if (skuDetails.sku == "premium90") {
                        skuDetails3Months = skuDetails
                        threeMonthsSubTextView.text = skuDetails3Months.price
                        price3Months = skuDetails3Months.priceAmountMicros
                    }
                    if (skuDetails.sku == "premium365") {
                        skuDetailsYear = skuDetails
                        yearSubTextView.text = skuDetailsYear.price
                        priceYear = skuDetailsYear.priceAmountMicros
                    }
                }

                // Prices are in micros; convert to a monthly amount in whole currency units
                val discount3 = (price3Months.toFloat() / 3000000)


                // Divides by 12,000,000, which is 12 months times a million micros: a yearly price
                // of 35,990,000 micros gives 35.99 / 12 ≈ 2.999, which rounds to 3.
                discount12TextView.text =
                        String
                                .format(LocaleUtils
                                        .getCurrentLocale(baseContext),
                                        getString(R.string.per_month),
                                        (priceYear.toFloat() / 12000000).roundToInt())



                // Uses the same micros conversion over 3 months: 8,990,000 micros gives 8.99 / 3 ≈
                // 2.997, which rounds to 3.
                discount3TextView.text =
                        String
                                .format(LocaleUtils
                                        .getCurrentLocale(baseContext),
                                        getString(R.string.per_month),
                                        discount3.roundToInt())

            } else {
                // A null list means the product query failed, so the screen cannot show prices and
                // closes.
                baseContext.showMessage(getString(R.string.there_is_a_problem_try_later))
                finish()
            }
        })
    }
}
