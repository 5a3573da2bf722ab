/*
 * On yes, detaches the fragment's settingsObserver from liveSettings, finishes the hosting
 * activity if there is one, then starts the sign-out intent from the fragment. No and dismiss do
 * nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import telnevex.chestworkout.pushupsapp.pushups.ui.activity.MainActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

class LogoutConfirmListener(val owner: LogoutClickListener): DialogYesNoFragment.EventListener
{
   override fun onYes()
   {
      owner.fragment.viewModel.liveSettings.removeObserver(owner.fragment.settingsObserver)
      owner.fragment.activity?.finish()
      owner.fragment.startActivity(MainActivity.getSignOutIntent(owner.fragment.context))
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
