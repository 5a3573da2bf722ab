package telnevex.chestworkout.pushupsapp.pushups

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingStandIn
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SplashActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SubActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCountingFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.BillingManager
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.MainActivityViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.SignInActivityViewModel

/** The purchase check at start and the subscribe screen, through the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private lateinit var app: Application
    private lateinit var server: ApiServer

    @Before
    fun host() {
        app = RuntimeEnvironment.getApplication()
        // Clears whatever an earlier test registered, so each test starts from the empty store.
        BillingStandIn.reset()
        server = ApiServer().start()
        // Set before startHost, in the same order as StartApp, so the started app reaches this
        // test's server; the server is stopped again after each test.
        System.setProperty("api.base.url", server.baseUrl)
        Screens.startHost()
        PrefUtils.setPrefFirstOpen(app, 0)
    }

    @After
    fun stop() = server.stop()

    /** Registers the Google ID token on the server and stores the account as SignInActivity does. */
    private fun signIn(idToken: String): User {
        // Registration goes out with an empty auth token; the !! fails the test at once if the
        // server answers without a body.
        val registered = ServiceGenerator.createService(FitAppsService::class.java, "").register(idToken).execute().body()!!
        var state: BaseViewModel.STATE? = null
        // observeForever needs no lifecycle owner. settle then waits until the save reports DONE
        // before the user is read back from Realm.
        SignInActivityViewModel(app).saveOnServer(registered).observeForever { state = it }
        Screens.settle { state == BaseViewModel.STATE.DONE }
        return currentUser()
    }

    /**
     * Looks the user up in the default Realm by the id UserUtils holds; before any signIn, this
     * gives the user the later test calls the guest.
     */
    private fun currentUser() = RealmDaoFactory.userDao(Realm.getDefaultInstance()).getUserById(UserUtils.getCurrentUserId(app))

    /**
     * The token is built from the SKU, so acknowledging by token marks only this purchase among
     * those the store owns.
     */
    private fun purchase(sku: String, acknowledged: Boolean = false) =
            Purchase(sku, "token-$sku", "GPA.$sku", app.packageName, 1700000000000L, acknowledged = acknowledged)

    private fun openCountTypeDialog(main: MainActivity): DialogCountingFragment {
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_settings
        Screens.settle(300)
        main.findViewById<View>(R.id.countTypeContainerView).performClick()
        Screens.settle(300)
        // single() fails the test if the settings click opened no counting dialog, or more than
        // one.
        return main.supportFragmentManager.fragments.filterIsInstance<DialogCountingFragment>().single()
    }

    @Test
    fun startWithTheEmptyStoreLeavesAdsOnAndNoSubscription() {
        // Left from an earlier install state: the check at start must clear both.
        AdUtils.setHasAds(app, false)
        AdUtils.setHasSub(app, true)
        // The splash screen's check against a store that owns nothing still goes on to
        // MainActivity.
        Screens.launch<SplashActivity>(Screens.launcherIntent())
        assertEquals(MainActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        // Both flags are back to an unpaid user's values.
        assertTrue(AdUtils.hasAds(app))
        assertFalse(AdUtils.hasSub(app))
    }

    @Test
    fun subscribeScreenWithTheEmptyCatalogueSellsNothing() {
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        main.findViewById<View>(R.id.benefitsView).performClick()
        // A guest reaches SubActivity from the benefits view; with no products listed, the year
        // price stays empty.
        val guestSub = Screens.launch<SubActivity>(Screens.nextStarted()!!)
        assertEquals("", guestSub.findViewById<TextView>(R.id.yearSubTextView).text.toString())
        guestSub.findViewById<View>(R.id.subscribeButton).performClick()
        // As a guest, subscribing opens SignInActivity with PARAM 1 instead of starting a
        // purchase.
        val signIn = Screens.nextStarted()!!
        assertEquals(SignInActivity::class.java.name, signIn.component!!.className)
        assertEquals(1, signIn.getIntExtra("PARAM", 0))

        signIn("google-b1-empty")
        val sub = Screens.launch<SubActivity>(Intent(app, SubActivity::class.java))
        sub.findViewById<View>(R.id.subscribeButton).performClick()
        // Signed in but with nothing to sell, subscribing starts no activity and the screen stays
        // open until it is closed.
        assertNull(Screens.nextStarted(300))
        assertFalse(sub.isFinishing)
        sub.findViewById<View>(R.id.closeButtonView).performClick()
        assertTrue(sub.isFinishing)
        assertFalse(AdUtils.hasSub(app))

        // The home view model's price query answers from the same empty catalogue.
        var prices: List<SkuDetails>? = null
        MainActivityViewModel(app).querySkuDetails().observeForever { prices = it }
        // Waits for the LiveData to answer; the expected answer is an empty list, not null.
        Screens.settle(1000) { prices != null }
        assertEquals(emptyList<SkuDetails>(), prices)
    }

    @Test
    fun monthPlanBoughtFromTheTimerChoiceMakesTheUserPremium() {
        // The three plans, with prices given in micros: 4990000 is $4.99.
        BillingStandIn.addProduct(SkuDetails("premium30", BillingClient.SkuType.SUBS, "$4.99", 4990000, "Month"))
        BillingStandIn.addProduct(SkuDetails("premium90", BillingClient.SkuType.SUBS, "$11.99", 11990000, "3 months"))
        BillingStandIn.addProduct(SkuDetails("premium365", BillingClient.SkuType.SUBS, "$35.99", 35990000, "Year"))
        signIn("google-b1-buyer")
        val main = Screens.launch<MainActivity>(Intent(app, MainActivity::class.java))
        // Reaches SubActivity through the sub button of the count type dialog in settings.
        openCountTypeDialog(main).requireView().findViewById<View>(R.id.subButtonView).performClick()
        val sub = Screens.launch<SubActivity>(Screens.nextStarted()!!)
        // Prices load after the screen starts, so this waits until the year price has arrived.
        Screens.settle { sub.findViewById<TextView>(R.id.yearSubTextView).text.isNotEmpty() }
        assertEquals("$4.99", sub.findViewById<TextView>(R.id.monthSubTextView).text.toString())
        assertEquals("$11.99", sub.findViewById<TextView>(R.id.threeMonthsSubTextView).text.toString())
        assertEquals("$35.99", sub.findViewById<TextView>(R.id.yearSubTextView).text.toString())
        // The per-month figures are 11.99 / 3 ≈ 4.00 and 35.99 / 12 ≈ 3.00, shown as whole
        // numbers.
        assertEquals("4 per month", sub.findViewById<TextView>(R.id.discount3TextView).text.toString())
        assertEquals("3 per month", sub.findViewById<TextView>(R.id.discount12TextView).text.toString())

        val bought = purchase("premium30")
        // Arms the next flow for premium30 only. After the month plan is chosen, the subscribe
        // click launches that flow; the stub completes it at once and the purchase then counts as
        // owned under SUBS.
        BillingStandIn.buyOnNextFlow(bought)
        sub.findViewById<View>(R.id.monthSubView).performClick()
        sub.findViewById<View>(R.id.subscribeButton).performClick()
        // A bought plan restarts the app at SplashActivity as a new task that clears the old one.
        val restart = Screens.nextStarted()!!
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        assertTrue(sub.isFinishing)
        // Acknowledged through the stub's acknowledgePurchase, which matches on token-premium30.
        assertTrue(bought.isAcknowledged)
        assertTrue(AdUtils.hasSub(app))

        // The purchase is still owned, so the start check keeps the subscription. MainActivity
        // then shows the premium badge, hides the offer and makes the timer choice visible.
        Screens.launch<SplashActivity>(restart)
        val premium = Screens.launch<MainActivity>(Screens.nextStarted()!!)
        assertEquals(View.VISIBLE, premium.findViewById<View>(R.id.premiumBadgeView).visibility)
        assertEquals(View.GONE, premium.findViewById<View>(R.id.premiumContainer).visibility)
        assertTrue(AdUtils.hasSub(app))
        assertEquals(View.VISIBLE, openCountTypeDialog(premium).requireView().findViewById<View>(R.id.timerButtonView).visibility)
    }

    @Test
    fun purchaseTheServerRejectsClosesTheScreenAndTheStartGoesOn() {
        BillingStandIn.addProduct(SkuDetails("premium365", BillingClient.SkuType.SUBS, "$35.99", 35990000, "Year"))
        val user = signIn("google-b1-removed")
        // The account is deleted elsewhere, so the server no longer knows its token.
        ServiceGenerator.createService(FitAppsService::class.java, user.token).deleteUser().execute()
        val sub = Screens.launch<SubActivity>(Intent(app, SubActivity::class.java))
        val bought = purchase("premium365")
        BillingStandIn.buyOnNextFlow(bought)
        // The flow completes with the purchase, but the server now rejects this account's token.
        sub.findViewById<View>(R.id.subscribeButton).performClick()
        Screens.settle { sub.isFinishing }
        assertTrue(sub.isFinishing)
        assertEquals(app.getString(R.string.there_is_a_problem_try_later), ShadowToast.getTextOfLatestToast())
        // A rejected purchase is neither acknowledged nor turned into a subscription.
        assertFalse(bought.isAcknowledged)
        assertFalse(AdUtils.hasSub(app))

        // The next start meets the same rejection and still goes on.
        Screens.launch<SplashActivity>(Screens.launcherIntent())
        // The flow left this purchase owned and unacknowledged, so this start sends it again,
        // meets the same rejection and still reaches MainActivity.
        assertEquals(MainActivity::class.java.name, Screens.nextStarted()!!.component!!.className)
        assertFalse(AdUtils.hasSub(app))
    }

    @Test
    fun subscriptionsCountForTheThreePlansAndSignedInPurchasesGoThroughTheServer() {
        // Each call rebuilds the store with only the given subscriptions and runs processSubs to
        // completion on a new BillingManager. The state must be PROCESSED whatever the outcome,
        // and the hasSub flag is the result.
        fun check(user: User, vararg owned: Purchase): Boolean {
            BillingStandIn.reset()
            owned.forEach { BillingStandIn.addPurchase(BillingClient.SkuType.SUBS, it) }
            val manager = BillingManager(app)
            runBlocking { manager.processSubs(user) }
            assertEquals(BillingManager.STATE.PROCESSED, manager.billingEvent.value)
            return AdUtils.hasSub(app)
        }
        val guest = currentUser()
        // A guest's purchase counts by its SKU alone and is left unacknowledged.
        val guestBought = purchase("premium90")
        assertTrue(check(guest, guestBought))
        assertFalse(guestBought.isAcknowledged)
        // premium7 is not one of the three plans (premium30, premium90, premium365), so it does
        // not count.
        assertFalse(check(guest, purchase("premium7")))

        val user = signIn("google-b1-branches")
        val bought = purchase("premium30")
        // A signed-in user's new purchase goes through the server and comes back acknowledged.
        assertTrue(check(user, bought))
        assertTrue(bought.isAcknowledged)
        // An acknowledged purchase is not sent again: the server no longer knows this account.
        ServiceGenerator.createService(FitAppsService::class.java, user.token).deleteUser().execute()
        // Had this purchase been sent, the deleted account would be rejected; it still counts by
        // its SKU.
        assertTrue(check(user, purchase("premium365", acknowledged = true)))
    }

    @Test
    fun onlyAnOwnedRemoveadsPurchaseTurnsAdsOff() {
        // Creating the BillingManager is the only call. The stub's startConnection answers at
        // once, so the ads flag is already set when it is read. The calls share one flag, so each
        // must be able to set it either way.
        fun adsWith(vararg owned: Purchase): Boolean {
            BillingStandIn.reset()
            owned.forEach { BillingStandIn.addPurchase(BillingClient.SkuType.INAPP, it) }
            BillingManager(app)
            return AdUtils.hasAds(app)
        }
        // An owned removeads purchase turns ads off.
        assertFalse(adsWith(purchase("removeads")))
        // A subscription SKU among in-app purchases leaves ads on, turning them back on after the
        // previous call.
        assertTrue(adsWith(purchase("premium30")))
        // A removeads purchase in state 2, rather than PurchaseState.PURCHASED (1), also leaves
        // ads on.
        assertTrue(adsWith(Purchase("removeads", "t", "o", app.packageName, 0L, purchaseState = 2)))
    }
}
