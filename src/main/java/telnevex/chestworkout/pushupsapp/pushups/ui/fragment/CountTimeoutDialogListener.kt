/*
 * Turns the position picked in a count-timeout spinner into milliseconds and saves it through the
 * settings fragment.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.Spinner
import android.widget.TextView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

class CountTimeoutDialogListener(private val fragment: SettingsFragment, private val spinner: Spinner) : DialogCustomViewFragment.EventListener {

    override fun onOk() {
        // Positions 0, 1 and 2 give 1000, 1500 and 2000 ms. Any other position, such as -1 when
        // nothing is selected, gives 0.
        val selectedTime = when {
            spinner.selectedItemPosition == 0 -> {
                1000
            }

            spinner.selectedItemPosition == 1 -> {
                1500
            }

            spinner.selectedItemPosition == 2 -> {
                2000
            }

            else -> {
                0
            }
        }
        fragment.save(fragment.viewModel.saveCountTypeTimeout(selectedTime)){
           fragment.requireView().findViewById<TextView>(R.id.countTimeoutView).text = "${fragment.viewModel.settings!!.countTimeout / 1000.toDouble()}"
        }
    }

    override fun onCancel() {
    }
}
