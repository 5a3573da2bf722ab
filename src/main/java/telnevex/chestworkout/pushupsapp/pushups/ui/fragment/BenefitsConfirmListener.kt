package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.ContentLoadingProgressBar
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * On yes, calls deleteUser with the current user's token, then starts the sign-out intent once the
 * server confirms the deletion.
 */
class BenefitsConfirmListener(val owner: BenefitsClickListener): DialogYesNoFragment.EventListener
{
   override fun onYes()
   {
      // Hides the settings content behind the progress bar until the request completes.
      owner.fragment.requireView().findViewById<ContentLoadingProgressBar>(R.id.progressLoadingBarView).visibility = View.VISIBLE
      owner.fragment.requireView().findViewById<LinearLayout>(R.id.containerView).visibility = View.GONE

      val service = ServiceGenerator.createService(FitAppsService::class.java, owner.fragment.viewModel.user.token)
      val call = service.deleteUser()

      call.enqueue(object : Callback<Boolean>
      {
         override fun onResponse(call: Call<Boolean>, response: Response<Boolean>)
         {
            // An error status or a false body is handled like a transport failure.
            if (response.body() != true) return onFailure(call, Throwable(response.message()))
            // Observers on liveSettings for this view's lifecycle are removed before the sign-out
            // screen starts.
            owner.fragment.viewModel.liveSettings.removeObservers(owner.fragment.viewLifecycleOwner)
            // The current activity is not finished here, so it stays in the back stack beneath the
            // sign-out screen.
            owner.fragment.startActivity(MainActivity.getSignOutIntent(owner.fragment.context))
         }

         // A transport failure restores the content and shows a message; no sign-out happens.
         override fun onFailure(call: Call<Boolean>, t: Throwable)
         {
            owner.fragment.requireView().findViewById<ContentLoadingProgressBar>(R.id.progressLoadingBarView).visibility = View.GONE
            owner.fragment.requireView().findViewById<LinearLayout>(R.id.containerView).visibility = View.VISIBLE
            owner.fragment.context?.showMessage(owner.fragment.getString(R.string.problem_with_removal))
         }
      })
   }

   override fun onNo()
   {
      //NONE
   }
}
