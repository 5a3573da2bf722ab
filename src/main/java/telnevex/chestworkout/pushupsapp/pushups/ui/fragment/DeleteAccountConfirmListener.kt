/*
 * Handles the answer to the account-deletion dialog. On yes, it hides the settings content behind
 * a progress bar and calls deleteUser with the user's token. When the request ends, it either
 * signs out or brings the content back with an error message. No and dismiss do nothing.
 */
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

class DeleteAccountConfirmListener(val owner: DeleteAccountClickListener): DialogYesNoFragment.EventListener
{
   override fun onYes()
   {
      // The swap of progress bar and container is undone only in onFailure; on success the screen
      // is left as it is.
      owner.fragment.requireView().findViewById<ContentLoadingProgressBar>(R.id.progressLoadingBarView).visibility = View.VISIBLE
      owner.fragment.requireView().findViewById<LinearLayout>(R.id.containerView).visibility = View.GONE

      val service = ServiceGenerator.createService(FitAppsService::class.java, owner.fragment.viewModel.user.token)
      val call = service.deleteUser()

      // enqueue returns at once and the callbacks come later, so both of them read the fragment
      // again at that point instead of using values captured here.
      call.enqueue(object : Callback<Boolean>
      {
         // Only a true body signs out; an error status or a false body is handled like a
         // transport failure and keeps the user here.
         override fun onResponse(call: Call<Boolean>, response: Response<Boolean>)
         {
            if (response.body() != true) return onFailure(call, Throwable(response.message()))
            // Lifecycle-bound settings observers are detached before the activity is finished and
            // the sign-out screen is started.
            owner.fragment.viewModel.liveSettings.removeObservers(owner.fragment.viewLifecycleOwner)
            owner.fragment.activity!!.finish()
            owner.fragment.startActivity(MainActivity.getSignOutIntent(owner.fragment.context))
         }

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

   override fun onDismiss()
   {
      //NONE
   }
}
