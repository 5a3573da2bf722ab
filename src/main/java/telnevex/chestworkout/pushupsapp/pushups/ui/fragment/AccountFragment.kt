/*
 * Shows the current user's account screen: name, level, push-up total, progress to the next level,
 * picture and achievements grouped by category. It observes the view model's user data, and each
 * emission rewrites these fields and rebuilds the achievement section from scratch. Achievements
 * appear as one inflated block per category, each with its own four-column grid and adapter. A
 * sign-in button opens the sign-in screen and is shown only for guests.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_account.view.*

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.model.data.AchievementCount
import telnevex.chestworkout.pushupsapp.pushups.model.data.AchievementFactory
import telnevex.chestworkout.pushupsapp.pushups.model.data.CategoryFactory
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.AchievementsAdapter
import telnevex.chestworkout.pushupsapp.pushups.utils.LevelHelper
import telnevex.chestworkout.pushupsapp.pushups.view.NonScrollableGridLayoutManager
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.AccountFragmentViewModel

class AccountFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is scoped to this fragment and the observer to the view's lifecycle, so
        // updates stop when the view is destroyed and resume with a new view.
        val viewModel = ViewModelProvider(this).get(AccountFragmentViewModel::class.java)

        viewModel.userLive.observe(viewLifecycleOwner, object : Observer<User> {
            override fun onChanged(user: User) {
                requireView().signInButtonBlock.visibleOrGone(user.isGuest)
                requireView().usernameView.text = user.getName(context)
                // LevelHelper is built from the same total here and below, so the level, the
                // remaining push-ups and the level picture all come from one input.
                requireView().userLevelView.setText(LevelHelper(user.total).level)
                // The total is passed twice: once to pick the plural form and once as the number
                // in the text, so 1 and 25 can take different wordings.
                requireView().pushupsView.text = context?.resources?.getQuantityString(
                    R.plurals.i_pushups,
                    user.total,
                    user.total
                )
                requireView().nextLevelView.text =
                    "${LevelHelper(user.total).pushupsToNextLevel} ${getString(R.string.to_next_level)}"
                requireView().userLevelImageView.visibility = View.VISIBLE
                requireView().levelImageView.setImageURI(user.picture)
                requireView().userLevelImageView.setImageDrawable(
                    ContextCompat.getDrawable(requireContext(), LevelHelper(user.total).levelPic)
                )

                // Counts keyed by achievement category id
                val countList = ArrayList<AchievementCount>()
                countList.add(AchievementCount(1, user.daysInARow))
                countList.add(AchievementCount(2, user.record))
                countList.add(AchievementCount(3, user.total))
                renderAchievements(user.achievementsToList(), countList)
            }
        })

        // Opens the sign-in screen. The block holding this button is visible only while the user
        // is a guest.
        requireView().signInButtonView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val intent = Intent(context, SignInActivity::class.java)
                startActivity(intent)
            }
        })
    }

    private fun renderAchievements(userAchievements: List<Int>, achievementsCount: ArrayList<AchievementCount>) {
        // Each emission calls this again, so old category blocks are cleared first. Without this,
        // every update would append another full set.
        requireView().achievementsView.removeAllViews()

        CategoryFactory.getAll().forEach { category ->
            val filtered = AchievementFactory.getByCategory(category)

            // Inflated against the container for its layout params but not attached. It is added
            // at the end, once filled.
            val achievementItem = LayoutInflater.from(requireContext())
                .inflate(
                    R.layout.achievement_category_item,
                    requireView().achievementsView,
                    false
                )

            val categoryName =
                achievementItem.findViewById<TextView>(R.id.textview_achievement_category)
            val categoryValue = achievementItem.findViewById<TextView>(R.id.tv_amount)
            val recyclerView = achievementItem.findViewById<RecyclerView>(R.id.recyclerview_achievements)

            categoryName.text = category.getName(requireContext())
            // Picks the count whose id matches the category, so category 2 shows the record. A
            // category with no matching count shows an empty label.
            categoryValue.text = (achievementsCount.firstOrNull { it.id == category.id }?.value ?: "").toString()

            val adapter = AchievementsAdapter(requireContext(), filtered, userAchievements)
            // Each category gets its own four-column grid over only its own achievements, with the
            // user's achievement ids passed along.
            recyclerView.layoutManager = NonScrollableGridLayoutManager(context, 4)
            recyclerView.adapter = adapter
            recyclerView.setHasFixedSize(true)

            requireView().achievementsView.addView(achievementItem)
        }
    }
}
