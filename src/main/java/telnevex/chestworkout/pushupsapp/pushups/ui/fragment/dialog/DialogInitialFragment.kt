/*
 * Bottom sheet with two buttons for choosing between automatic and manual push-up entry, reporting
 * the choice through EventListener. It takes no arguments. Each button calls its listener method
 * and then dismisses. onCancel reaches the listener only when the sheet is cancelled by back or an
 * outside tap, since dismiss() is not a cancellation.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R

class DialogInitialFragment: BottomSheetDialogFragment() {
    interface EventListener {
        fun onAutoPushupEnterButtonClick()
        fun onManualPushupEnterButtonClick()
        fun onCancel()
    }

    companion object {
        const val TAG = "DialogInitialFragment"
    }

    /**
     * Set through setEventListener; while it is null, the buttons and cancellation only close the
     * sheet.
     */
    private var mListener: EventListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_preprogram, container, false)
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)

        mListener?.onCancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.pushupsButtonView).setOnClickListener {
            mListener?.onAutoPushupEnterButtonClick()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.enterNumberButtonView).setOnClickListener {
            mListener?.onManualPushupEnterButtonClick()
            dismiss()
        }
    }

    fun setEventListener(listener: EventListener) {
        this.mListener = listener
    }
}
