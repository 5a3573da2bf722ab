/*
 * Opens a dialog holding a language spinner, preselected at languagePosition. On OK,
 * LanguageOkListener maps the chosen index through languagesKeys.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

/**
 * languagePosition is the spinner index to preselect; languagesKeys must line up index for index
 * with R.array.languages.
 */
class LanguageClickListener(val fragment: SettingsFragment, val languagePosition: Int, val languagesKeys: Array<String>) : View.OnClickListener
{
   override fun onClick(view: View?)
   {
      val spinnerView = fragment.layoutInflater.inflate(R.layout.settings_spinner, null)
      val spinner = spinnerView.findViewById<Spinner>(R.id.spinner)

      // The same spinner_item layout serves both the closed spinner and its drop-down rows.
      val adapter = ArrayAdapter.createFromResource(fragment.requireContext(), R.array.languages, R.layout.spinner_item)
      adapter.setDropDownViewResource(R.layout.spinner_item)
      spinner.adapter = adapter
      spinner.setSelection(languagePosition)

      val dialog = DialogCustomViewFragment.newInstance(fragment.requireContext().getString(R.string.language))
      // showNow adds the dialog synchronously, so it is already attached to the fragment manager
      // when setView and setEventListener run below.
      dialog.showNow(fragment.parentFragmentManager, "DialogCustomViewFragment")
      dialog.setView(spinnerView)
      // The listener receives the spinner itself and reads its position only when OK is pressed.
      dialog.setEventListener(LanguageOkListener(this, spinner))
   }
}
