/*
 * Stores the locale key for the spinner's chosen index, then restarts through the context. For
 * example, picking the third language gives index 2 and stores languagesKeys[2]; cancel changes
 * nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.Spinner
import telnevex.chestworkout.pushupsapp.pushups.extensions.restart
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils

class LanguageOkListener(val owner: LanguageClickListener, val spinner: Spinner): DialogCustomViewFragment.EventListener
{
   override fun onOk()
   {
      val selectedLang = owner.languagesKeys[spinner.selectedItemPosition]
      PrefUtils.setCustomLocale(owner.fragment.requireContext(), selectedLang)
      owner.fragment.context?.restart()
   }

   override fun onCancel()
   {
      //NONE
   }
}
