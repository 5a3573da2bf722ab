/*
 * Bottom sheet that asks the user to pick an integer with a NumberPicker and returns it through
 * EventListener. newInstance stores the question, the bounds and the start value as arguments.
 * onCreateView copies them to fields each time the view is built, and onViewCreated configures the
 * picker from them. Tapping OK reads the picker's current value and calls onYes before dismissing.
 * Cancelling by back or an outside tap calls onCancel, and dismiss() is not a cancellation, so OK
 * does not also trigger onCancel.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R

class DialogEnterNumberFragment: BottomSheetDialogFragment() {
    interface EventListener {
        fun onCancel()
        fun onYes(value: Int)
    }

    private var eventListener: EventListener? = null

    companion object {
        const val TAG = "DialogEnterNumberFragment"

        /**
         * Example: newInstance(q, 1, 50, 10) opens showing 10, with a range of 1 to 50.
         */
        fun newInstance(question: String, min: Int, max: Int, value: Int): DialogEnterNumberFragment {
            val fragment = DialogEnterNumberFragment()
            val bundle = Bundle()
            bundle.putString("question", question)
            bundle.putInt("min", min)
            bundle.putInt("max", max)
            bundle.putInt("value", value)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var question: String? = ""
    private var min: Int = 0
    private var max: Int = 0
    private var value: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        question = requireArguments().getString("question")
        min = requireArguments().getInt("min")
        max = requireArguments().getInt("max")
        value = requireArguments().getInt("value")

        return inflater.inflate(R.layout.dialog_enter_number, container, false)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        eventListener?.onCancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.infoView).also {
            it.text = question
        }

        requireView().findViewById<NumberPicker>(R.id.numberPicker).also {
            // max is set first and the value only after both bounds, so the start value is applied
            // against the final range.
            it.maxValue = max
        }

        requireView().findViewById<NumberPicker>(R.id.numberPicker).also {
            it.minValue = min
        }

        requireView().findViewById<NumberPicker>(R.id.numberPicker).also {
            it.value = value
        }

        requireView().findViewById<NumberPicker>(R.id.numberPicker).also {
            // With wrapping off, scrolling stops at the ends instead of jumping from max back to
            // min.
            it.wrapSelectorWheel = false
        }

        requireView().findViewById<Button>(R.id.okButtonView).setOnClickListener {
            // This local shadows the field: the result is whatever the picker shows at tap time,
            // not the starting value.
            val value = requireView().findViewById<NumberPicker>(R.id.numberPicker).value

            eventListener?.onYes(value)
            dismiss()
        }
    }

    fun setEventListener(listener: EventListener) {
        this.eventListener = listener
    }
}
