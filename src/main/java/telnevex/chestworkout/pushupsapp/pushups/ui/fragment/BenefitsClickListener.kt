/*
 * Shows a yes/no dialog with the benefits text when the view is clicked. The answer goes to a
 * BenefitsConfirmListener, which keeps this listener as its owner.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

class BenefitsClickListener(val fragment: SettingsFragment) : View.OnClickListener
{
   override fun onClick(view: View?)
   {
      val dialog = DialogYesNoFragment.newInstance(fragment.requireContext().getString(R.string.benefits))
      dialog.show(fragment.parentFragmentManager, "DialogYesNoFragment")
      dialog.setEventListener(BenefitsConfirmListener(this))
   }
}
