/*
 * Hosts one page fragment at a time in fragmentContainer, and builds a new one whenever a
 * bottom-navigation item is picked. A tab strip shows only while the rating page is displayed, and
 * its selections are forwarded to that page. When started through getSignOutIntent, onCreate first
 * signs the user out; it then sets the layout, the view model and the listeners, and shows the
 * home page on a first launch. After recreation the fragment manager restores the page, so only
 * the tab visibility is recomputed, and onAttachFragment reconnects the home page's callback.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.share
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.AccountFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.MainFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.RatingFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.SettingsFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.StatFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.UserUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.MainActivityViewModel

/**
 * Main screen: home, statistics, rating, account and settings pages switched by the bottom
 * navigation; the rating page gets two tabs above it.
 */
class MainActivity : BaseActivity(), MainFragment.EventListener {

    private lateinit var viewModel: MainActivityViewModel
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Signing out comes before anything reads the user, so every page starts as the guest.
        if (savedInstanceState == null && intent.getBooleanExtra(SIGN_OUT, false)) {
            UserUtils.signOut(this)
        }

        setContentView(R.layout.activity_main)
        // Obtained through ViewModelProvider scoped to this activity, so the same instance
        // survives recreation.
        viewModel = ViewModelProvider(this).get(MainActivityViewModel::class.java)

        tabLayout = findViewById(R.id.tabLayout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Does nothing unless the current page is a RatingFragment. Tab 0 calls tab1Click
                // and any other position calls tab2Click.
                val ratingFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? RatingFragment
                    ?: return
                if (tab.position == 0) ratingFragment.tab1Click() else ratingFragment.tab2Click()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        val navigationView = findViewById<BottomNavigationView>(R.id.navigationView)
        navigationView.setOnNavigationItemSelectedListener {
            showPage(it.itemId)
            true
        }
        // Only the selection listener calls showPage, so this empty listener keeps a second tap on
        // the current item from rebuilding its page.
        navigationView.setOnNavigationItemReselectedListener {}

        if (savedInstanceState == null) {
            showPage(R.id.navigation_home)
        } else {
            // After recreation the restored fragment, not a new one, decides whether the tabs are
            // shown.
            tabLayout.visibleOrGone(supportFragmentManager.findFragmentById(R.id.fragmentContainer) is RatingFragment)
        }
    }

    private fun showPage(itemId: Int) {
        // Any id other than the four listed, including navigation_home, yields a new MainFragment.
        val fragment = when (itemId) {
            R.id.navigation_stat -> StatFragment()
            R.id.navigation_rating -> RatingFragment()
            R.id.navigation_account -> AccountFragment()
            R.id.navigation_settings -> SettingsFragment()
            else -> MainFragment()
        }
        // A new rating page opens on its first tab.
        tabLayout.getTabAt(0)?.select()
        tabLayout.visibleOrGone(fragment is RatingFragment)
        // commit runs later, so the tab selection above still sees the previous page. For example,
        // when leaving the rating page while its second tab is selected, tab1Click reaches the
        // outgoing RatingFragment.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    /**
     * Also runs for the home page restored after a recreation.
     */
    override fun onAttachFragment(fragment: Fragment) {
        // Setting the callback at attach covers pages made by showPage and pages the fragment
        // manager restores. Other page types get no listener.
        super.onAttachFragment(fragment)
        if (fragment is MainFragment) {
            fragment.callback = this
        }
    }

    override fun onShowSub() {
        startActivity(Intent(this, SubActivity::class.java))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share -> startActivity(Intent.createChooser(Intent().share(this), getString(R.string.share)))
            R.id.action_other_apps -> startActivity(Intent(this, PromoActivity::class.java))
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * Read in onCreate only when there is no saved state, so a recreated screen does not sign
         * out a second time.
         */
        private const val SIGN_OUT = "SIGN_OUT"

        /**
         * Opens a fresh main screen that signs the user out and shows the home page as the guest.
         */
        fun getSignOutIntent(context: Context?): Intent {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(SIGN_OUT, true)
            // CLEAR_TASK with NEW_TASK removes the task's existing activities before this one
            // starts. The new screen therefore starts with no saved state and acts on the SIGN_OUT
            // extra.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }
    }
}
