/*
 * Robolectric checks of the account page and of the lists drawn on it. The first test writes a
 * guest's record and two achievement ids straight into Realm. It then opens the main screen on its
 * account tab and reads the name, level, totals and achievement grid back from the views. The
 * second test binds two entries in turn into one view holder of each list adapter, the way a
 * recycled row is reused, and checks that nothing from the first entry is left on the row.
 */
package telnevex.chestworkout.pushupsapp.pushups

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import telnevex.chestworkout.pushupsapp.pushups.dao.RealmDaoFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.AchievementFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.CategoryFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.Rating
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.AchievementsAdapter
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.RatingAdapter
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.RatingDaysAdapter

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Each test sets up the Screens host before it touches Realm or launches a screen.
     */
    @Before
    fun host() = Screens.startHost()

    @Test
    fun guestAccountPageShowsNameLevelTotalsAndAchievements() {
        val realm = Realm.getDefaultInstance()
        val userDao = RealmDaoFactory.userDao(realm)
        val guest = userDao.getUserById(0)
        // A record of 120 adds 120 to the guest's total, which the page shows both as the push-up
        // count and as the amount of the third achievement category.
        userDao.updateGuestForRecord(guest, 120, Date())
        // Achievements only ever come from the server; a guest row holding two of them shows how
        // earned ones are drawn.
        realm.executeTransaction { guest.achievements = "9,17" }

        val main = Screens.launch<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_account
        // Gives the account page 300 ms to be attached and bound before its views are read.
        Screens.settle(300)
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        assertEquals("Guest", text(R.id.usernameView))
        assertEquals(main.getString(R.string.pushuper2), text(R.id.userLevelView))
        assertEquals(main.resources.getQuantityString(R.plurals.i_pushups, 120, 120), text(R.id.pushupsView))
        // With 120 push-ups done and 380 left, the next level starts at 500.
        assertEquals("380 " + main.getString(R.string.to_next_level), text(R.id.nextLevelView))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.signInButtonBlock).visibility)

        val categories = main.findViewById<ViewGroup>(R.id.achievementsView)
        // There is one child per achievement category, and index 2 is the category whose amount is
        // the guest's total.
        assertEquals(4, categories.childCount)
        assertEquals("120", categories.getChildAt(2).findViewById<TextView>(R.id.tv_amount).text.toString())
        fun icon(category: Int, position: Int) = categories.getChildAt(category)
            .findViewById<RecyclerView>(R.id.recyclerview_achievements).getChildAt(position)
            .findViewById<ImageView>(R.id.imageview_achievements)
        // A tier drawn with no colour filter shows as earned and a filtered one is greyed. Here
        // category 1's first tier is earned and its second is not, category 2's first is earned,
        // and category 0's first is not.
        assertNull(icon(1, 0).colorFilter)
        assertNotNull(icon(1, 1).colorFilter)
        assertNull(icon(2, 0).colorFilter)
        assertNotNull(icon(0, 0).colorFilter)
    }

    @Test
    fun aRecycledRowShowsItsNewEntryNotTheGreyOrHighlightOfTheLastOne() {
        val app = RuntimeEnvironment.getApplication()
        val parent = FrameLayout(app)
        val tiers = AchievementFactory.getByCategory(CategoryFactory.getAll()[0])
        // Only the second tier counts as earned, so position 0 binds grey, and position 1 must
        // then bind without the filter left from position 0.
        val achievements = AchievementsAdapter(app, tiers, listOf(tiers[1].id))
        val achievement = achievements.onCreateViewHolder(parent, 0)
        achievements.onBindViewHolder(achievement, 0)
        achievements.onBindViewHolder(achievement, 1)
        assertNull(achievement.achievementIcon.colorFilter)

        // The signed-in user's own row first, then another user's in the same holder.
        val rows = listOf(Rating(1, 2024, 7, 1, 3, 1, 50, 1, "me", "", 0), Rating(1, 2024, 8, 0, 2, 2, 40, 1, "other", "", 0))
        // The 7 given to both rating adapters matches the third field of the first row, which the
        // test treats as the user's own. Binding that row first and the other row second checks
        // that the highlight background is removed again.
        val month = RatingAdapter(app, 7).apply { setRatings(rows) }
        val monthRow = month.onCreateViewHolder(parent, 0)
        month.onBindViewHolder(monthRow, 0)
        month.onBindViewHolder(monthRow, 1)
        assertNull(monthRow.itemView.background)
        val days = RatingDaysAdapter(app, 7).apply { setRatings(rows) }
        val daysRow = days.onCreateViewHolder(parent, 0)
        days.onBindViewHolder(daysRow, 0)
        days.onBindViewHolder(daysRow, 1)
        assertNull(daysRow.itemView.background)
    }
}
