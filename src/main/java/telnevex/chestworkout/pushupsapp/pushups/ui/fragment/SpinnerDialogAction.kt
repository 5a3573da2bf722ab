/*
 * Builds a spinner offering 1, 1.5 and 2 and preselects the entry that matches the stored
 * countTimeout. It then shows the spinner inside a custom-view dialog. CountTimeoutDialogListener
 * receives the fragment and the spinner and handles the dialog's result.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.ArrayAdapter
import android.widget.Spinner
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCustomViewFragment

class SpinnerDialogAction(
    private val listener: SpinnerClickListener
) : () -> Unit {
    override fun invoke() {
        // A null root means the settings_spinner root's layout params are ignored.
        val view = listener.fragment.layoutInflater.inflate(R.layout.settings_spinner, null)
        val adapter = ArrayAdapter(
            listener.fragment.requireContext(),
            R.layout.spinner_item, arrayOf(1, 1.5, 2)
        )
        adapter.setDropDownViewResource(R.layout.spinner_item)
        val spinner = view.findViewById<Spinner>(R.id.spinner)
        with(spinner) {
            this.adapter = adapter
            // countTimeout is compared in milliseconds against the offered values. For example,
            // 1500 maps to position 1, which shows 1.5. Any other stored value matches none of the
            // checks and leaves the spinner's default selection.
            if (listener.fragment.viewModel.settings!!.countTimeout == 1000) setSelection(0)
            if (listener.fragment.viewModel.settings!!.countTimeout == 1500) setSelection(1)
            if (listener.fragment.viewModel.settings!!.countTimeout == 2000) setSelection(2)
            val title = listener.fragment.requireContext().getString(R.string.interval)
            with(DialogCustomViewFragment.newInstance(title)) {
                // showNow runs the transaction at once, so the dialog is attached before setView
                // and the listener are applied.
                showNow(listener.fragment.parentFragmentManager, "DialogCustomViewFragment")
                setView(view)
                setEventListener(CountTimeoutDialogListener(listener.fragment, spinner))
            }
        }
    }
}
