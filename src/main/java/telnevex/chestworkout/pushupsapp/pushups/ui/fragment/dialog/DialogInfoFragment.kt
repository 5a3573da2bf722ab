/*
 * Bottom sheet that shows a single message passed to newInstance, with one button. onCreate copies
 * the text from the arguments, and onViewCreated puts it in infoView. It also wires
 * premiumButtonView to call EventListener.onOk and then dismiss. Closing the sheet any other way
 * sends no callback, and without setEventListener the button only closes the sheet.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R

class DialogInfoFragment: BottomSheetDialogFragment() {
    interface EventListener {
        fun onOk()
    }

    private var eventListener: EventListener? = null

    companion object {
        const val TAG = "DialogInfoFragment"

        fun newInstance(info: String): DialogInfoFragment {
            val fragment = DialogInfoFragment()
            val bundle = Bundle()
            bundle.putString("info", info)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var info: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once per fragment instance; getString yields null if the key is absent, and the
        // TextView then shows no text.
        info = requireArguments().getString("info")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.infoView).also {
            it.text = info
        }

        requireView().findViewById<Button>(R.id.premiumButtonView).setOnClickListener {
            eventListener?.onOk()
            dismiss()
        }
    }

    fun setEventListener(listener: EventListener) {
        this.eventListener = listener
    }
}
