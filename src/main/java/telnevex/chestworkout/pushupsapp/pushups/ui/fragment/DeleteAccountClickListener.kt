/*
 * On click, asks for confirmation in a yes/no dialog with the are_you_sure text.
 * DeleteAccountConfirmListener receives the answer and reaches the fragment through this
 * listener's fragment field.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

class DeleteAccountClickListener(val fragment: SettingsFragment) : View.OnClickListener
{
   override fun onClick(view: View?)
   {
      val dialog = DialogYesNoFragment.newInstance(fragment.requireContext().getString(R.string.are_you_sure))
      dialog.show(fragment.parentFragmentManager, "DialogYesNoFragment")
      dialog.setEventListener(DeleteAccountConfirmListener(this))
   }
}
