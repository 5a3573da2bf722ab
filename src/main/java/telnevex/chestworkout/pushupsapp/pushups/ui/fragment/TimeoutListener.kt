/*
 * Passes the entered number to viewModel.setTimeout and saves the result through the fragment with
 * an empty callback; cancel does nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogEnterNumberFragment

class TimeoutListener(val owner: PrivacyClickListener): DialogEnterNumberFragment.EventListener
{
   override fun onYes(value: Int)
   {
      owner.fragment.save(owner.fragment.viewModel.setTimeout(value)) {}
   }

   override fun onCancel()
   {
      //NONE
   }
}
