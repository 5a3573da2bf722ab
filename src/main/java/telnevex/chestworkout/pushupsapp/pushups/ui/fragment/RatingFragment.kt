/*
 * Shows a ratings screen with two tabs: the monthly lists (this month, plus the previous month's
 * top list) and a per-day list, all filled from a RatingFragmentViewModel. onViewCreated gets the
 * view model, places an ad for non-VIP users, wires the sign-in button and three RecyclerViews,
 * and observes the monthly fetch state. The day fetch is observed only once the second tab is
 * opened. On DONE or ERROR the view model's current lists go to setRatings or setRatingsDays,
 * which refill the adapters and toggle the no-data labels. Every method after onCreateView needs
 * the view, and all but tab1Click need the fields set in onViewCreated.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdView

import java.util.Calendar

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ad.AdManager
import telnevex.chestworkout.pushupsapp.pushups.extensions.format
import telnevex.chestworkout.pushupsapp.pushups.extensions.mycapitalize
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrInvisible
import telnevex.chestworkout.pushupsapp.pushups.model.data.Rating
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.ProfileActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.RatingAdapter
import telnevex.chestworkout.pushupsapp.pushups.ui.adapter.RatingDaysAdapter
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils
import telnevex.chestworkout.pushupsapp.pushups.view.DividerItemDecorator
import telnevex.chestworkout.pushupsapp.pushups.view.NonScrollableGridLayoutManager
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.RatingFragmentViewModel

class RatingFragment : Fragment() {
    /**
     * RatingDaysObserver also reads this. It is assigned in onViewCreated, and any access before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: RatingFragmentViewModel
    /**
     * The this-month, last-month top and day adapters are all created in onViewCreated and later
     * refilled by setRatings and setRatingsDays.
     */
    private lateinit var adapterThisMonth: RatingAdapter
    private lateinit var adapterLastMonth: RatingAdapter
    private lateinit var adapterDays: RatingDaysAdapter

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rating, container, false)
    }

    /**
     * Only switches tab visibility and starts no observation.
     */
    fun tab1Click() {
        requireView().findViewById<LinearLayout>(R.id.tab1).visibleOrGone(true)
        requireView().findViewById<LinearLayout>(R.id.tab2).visibleOrGone(false)
    }

    /**
     * The retrieveDays observer is bound to viewLifecycleOwner, so it is removed when the view is
     * destroyed and a recreated view can observe again.
     */
    fun tab2Click() {
        requireView().findViewById<LinearLayout>(R.id.tab1).visibleOrGone(false)
        requireView().findViewById<LinearLayout>(R.id.tab2).visibleOrGone(true)

        // Days are fetched only while no day ratings are cached and no fetch is observed, so
        // switching back to this tab never adds a second observer.
        if (viewModel.ratingsDays.isEmpty() && !viewModel.retrieveDays.hasObservers()) {
            // ERROR still calls setRatingsDays, so the view model's current day ratings, possibly
            // none, are shown along with the matching no-data label.
            viewModel.retrieveDays.observe(viewLifecycleOwner, object : Observer<BaseViewModel.STATE?> {
                override fun onChanged(state: BaseViewModel.STATE?) {
                    when (state) {
                        BaseViewModel.STATE.LOADING -> requireView().findViewById<ProgressBar>(R.id.daysProgressBar).visibleOrGone(true)
                        BaseViewModel.STATE.DONE -> {
                            requireView().findViewById<ProgressBar>(R.id.daysProgressBar).visibleOrGone(false)
                            setRatingsDays(viewModel.ratingsDays)
                        }
                        BaseViewModel.STATE.ERROR -> {
                            requireView().findViewById<ProgressBar>(R.id.daysProgressBar).visibleOrGone(false)
                            context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                            setRatingsDays(viewModel.ratingsDays)
                        }
                    }
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model and the ratings it caches outlive view
        // recreation and configuration changes while the fragment exists.
        viewModel = ViewModelProvider(this).get(RatingFragmentViewModel::class.java)

        // A native ad from AdManager is used when one is available. Otherwise a new banner AdView
        // is built and handed to AdManager.update.
        if (AdUtils.isNotVIP(context)) {
            val adView: ViewGroup? = AdManager.getInstance(context).getNativeAdView(R.string.native_advanced_rating, R.layout.ad_unified_short)
            if (adView != null) {
                // The container is cleared first so that it holds only this native ad.
                requireView().findViewById<FrameLayout>(R.id.adViewContainer).removeAllViews()
                requireView().findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
                requireView().findViewById<FrameLayout>(R.id.adViewContainer).visibility = View.VISIBLE
                // Short ad layout: no image or media
                adView.findViewById<View>(R.id.ad_image).visibility = View.GONE
                adView.findViewById<View>(R.id.ad_media).visibility = View.GONE
            } else {
                val adView = AdView(context)
                adView.setAdSize(AdManager.getInstance(context).adSize)
                adView.adUnitId = getString(R.string.banner_rating_ad_unit_id)
                requireView().findViewById<FrameLayout>(R.id.adViewContainer).addView(adView)
                requireView().findViewById<FrameLayout>(R.id.adViewContainer).visibility = View.VISIBLE
                AdManager.getInstance(context).update(adView)
            }
        }

        requireView().findViewById<Button>(R.id.signInButtonView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, SignInActivity::class.java)
                startActivity(intent)
            }
        })

        // The sign-in block is shown only when the view model reports a guest.
        requireView().findViewById<CardView>(R.id.signInButtonBlock).visibleOrGone(viewModel.isGuest)
        // One divider decoration instance is shared by all three lists.
        val divider= ContextCompat.getDrawable(requireContext(), R.drawable.divider_inset)
        val dividerItemDecoration = DividerItemDecorator(divider)

        // LiveData delivers values only once viewLifecycleOwner is started, which happens after
        // onViewCreated returns, so the adapters assigned below exist before setRatings runs. Both
        // month spinners follow this one state.
        viewModel.retrieve.observe(viewLifecycleOwner, object : Observer<BaseViewModel.STATE?> {
            override fun onChanged(state: BaseViewModel.STATE?) {
                when (state) {
                    BaseViewModel.STATE.LOADING -> {
                        requireView().findViewById<ProgressBar>(R.id.thisMonthProgressBar).visibleOrGone(true)
                        requireView().findViewById<ProgressBar>(R.id.lastMonthProgressBar).visibleOrGone(true)
                    }
                    BaseViewModel.STATE.DONE -> {
                        requireView().findViewById<ProgressBar>(R.id.thisMonthProgressBar).visibleOrGone(false)
                        requireView().findViewById<ProgressBar>(R.id.lastMonthProgressBar).visibleOrGone(false)
                        setRatings(viewModel.ratings)
                    }
                    BaseViewModel.STATE.ERROR -> {
                        requireView().findViewById<ProgressBar>(R.id.thisMonthProgressBar).visibleOrGone(false)
                        requireView().findViewById<ProgressBar>(R.id.lastMonthProgressBar).visibleOrGone(false)
                        context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                        setRatings(viewModel.ratings)
                    }
                }
            }
        })

        // Each adapter is built with viewModel.user.id. The two month lists get separate instances
        // so each keeps its own data.
        adapterThisMonth = RatingAdapter(context, viewModel.user.id)
        adapterThisMonth.setListener(object : RatingAdapter.CustomItemClickListener {
            override fun onItemClick(v: View, userId: Int) {
                // The row's user id opens that user's profile.
                startActivity(ProfileActivity.getIntent(context, userId))
            }
        })
        adapterLastMonth = RatingAdapter(context, viewModel.user.id)
        adapterLastMonth.setListener(object : RatingAdapter.CustomItemClickListener {
            override fun onItemClick(v: View, userId: Int) {
                startActivity(ProfileActivity.getIntent(context, userId))
            }
        })

        // The three lists are configured the same way: fixed size, a one-column
        // NonScrollableGridLayoutManager, their own adapter and the shared divider.
        requireView().findViewById<RecyclerView>(R.id.thisMonthRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.thisMonthRecyclerView).layoutManager = NonScrollableGridLayoutManager(context, 1)
        requireView().findViewById<RecyclerView>(R.id.thisMonthRecyclerView).adapter = adapterThisMonth
        requireView().findViewById<RecyclerView>(R.id.thisMonthRecyclerView).addItemDecoration(dividerItemDecoration)

        requireView().findViewById<RecyclerView>(R.id.lastMonthRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.lastMonthRecyclerView).layoutManager = NonScrollableGridLayoutManager(context, 1)
        requireView().findViewById<RecyclerView>(R.id.lastMonthRecyclerView).adapter = adapterLastMonth
        requireView().findViewById<RecyclerView>(R.id.lastMonthRecyclerView).addItemDecoration(dividerItemDecoration)

        adapterDays = RatingDaysAdapter(context, viewModel.user.id)
        adapterDays.setListener(object : RatingDaysAdapter.CustomItemClickListener {
            override fun onItemClick(v: View, userId: Int) {
                startActivity(ProfileActivity.getIntent(context, userId))
            }
        })
        requireView().findViewById<RecyclerView>(R.id.daysRecyclerView).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.daysRecyclerView).layoutManager = NonScrollableGridLayoutManager(context, 1)
        requireView().findViewById<RecyclerView>(R.id.daysRecyclerView).adapter = adapterDays
        requireView().findViewById<RecyclerView>(R.id.daysRecyclerView).addItemDecoration(dividerItemDecoration)
    }

    /**
     * Splits the combined monthly ratings by type, titles both lists with a month and year, and
     * refills both adapters. An empty input clears both lists and shows both no-data labels.
     */
    fun setRatings(ratings: List<Rating>) {
        if (ratings.isNotEmpty()) {
            // Type 2 entries form the top list of the previous month
            val ratingsMonth = ratings.filter { it.type != Rating.TYPE_PAST }
            val ratingsMonthTop = ratings.filter { it.type == Rating.TYPE_PAST }.sortedBy { it.place }

            // One Calendar serves both titles, so this month's title builds on the top title's
            // month. Calendar months count from 0, hence month - 1, so an entry with month 4 sets
            // MONTH to 3. Example: top list empty and this month's first entry has month 6, so the
            // top title is the current month minus one and this title is month 6. This month's
            // list empty and top entry month 4, so the top title is month 4 and adding 1 gives
            // month 5.
            val calendar = Calendar.getInstance()
            // Day 1 exists in every month, so setting a shorter month below does not roll over.
            calendar[Calendar.DAY_OF_MONTH] = 1
            // A list without entries takes its month from the other one: the top list is the
            // month before this month's list.
            ratingsMonthTop.firstOrNull()?.let {
                calendar[Calendar.YEAR] = it.year
                calendar[Calendar.MONTH] = it.month - 1
            } ?: calendar.add(Calendar.MONTH, -1)
            // Read now, before the calendar is moved again for this month's title.
            val readyDateTop = calendar.time?.format(context, "LLLL yyyy")?.mycapitalize()

            ratingsMonth.firstOrNull()?.let {
                calendar[Calendar.YEAR] = it.year
                calendar[Calendar.MONTH] = it.month - 1
            } ?: calendar.add(Calendar.MONTH, 1)
            val readyDate = calendar.time?.format(context, "LLLL yyyy")?.mycapitalize()

            // The last-month heading joins the top string, a fixed " 3 - " and the top month
            // title. This month's heading is the month title alone.
            requireView().findViewById<TextView>(R.id.topLastMonthTextView).text = getString(R.string.top) + " 3 - " + readyDateTop
            requireView().findViewById<TextView>(R.id.topThisMonthTextView).text = readyDate
            adapterThisMonth.setRatings(ratingsMonth)
            adapterThisMonth.notifyDataSetChanged()
            adapterLastMonth.setRatings(ratingsMonthTop)
            adapterLastMonth.notifyDataSetChanged()

            // Each no-data label follows only its own list, so one list can be empty while the
            // other shows entries.
            requireView().findViewById<TextView>(R.id.noData).visibleOrInvisible(ratingsMonth.isEmpty())
            requireView().findViewById<TextView>(R.id.noDataTop).visibleOrInvisible(ratingsMonthTop.isEmpty())

        } else {
            // New empty lists clear entries left by an earlier call.
            adapterThisMonth.setRatings(ArrayList())
            adapterThisMonth.notifyDataSetChanged()
            adapterLastMonth.setRatings(ArrayList())
            adapterLastMonth.notifyDataSetChanged()

            requireView().findViewById<TextView>(R.id.noData).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.noDataTop).visibility = View.VISIBLE
        }
    }

    /**
     * Shows the no-data label only for an empty list. INVISIBLE rather than GONE keeps the label's
     * space in the layout when entries exist.
     */
    fun setRatingsDays(ratingsDays: List<Rating>) {
        if (ratingsDays.isNotEmpty()) {
            adapterDays.setRatings(ratingsDays)
            adapterDays.notifyDataSetChanged()

            requireView().findViewById<TextView>(R.id.noDataDays).visibility = View.INVISIBLE
        } else {
            adapterDays.setRatings(ArrayList())
            adapterDays.notifyDataSetChanged()

            requireView().findViewById<TextView>(R.id.noDataDays).visibility = View.VISIBLE
        }
    }
}
