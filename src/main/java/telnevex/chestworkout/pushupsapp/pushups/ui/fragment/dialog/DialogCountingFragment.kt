/*
 * Bottom sheet that offers a choice of counting mode and reports the tap through EventListener
 * before closing itself. newInstance packs a hasAds flag into the arguments, onCreateView reads it
 * back, and onViewCreated uses it to choose which of two timer entry controls is passed true to
 * visibleOrGone. The host must call setEventListener, or taps and dismissal only close the sheet.
 * Every button calls dismiss(), so the host receives the chosen callback followed by onDismiss. It
 * also receives onDismiss alone when the sheet is closed any other way.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone

class DialogCountingFragment: BottomSheetDialogFragment() {
    interface EventListener {
        fun onSensor()
        fun onTimer()
        fun onManual()
        fun onDismiss()
    }

    companion object {
        const val TAG = "DialogCountingFragment"

        fun newInstance(hasAds: Boolean): DialogCountingFragment {
            val fragment = DialogCountingFragment()
            val bundle = Bundle()
            bundle.putBoolean("hasAds", hasAds)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var eventListener: EventListener? = null
    /**
     * Overwritten in onCreateView from the arguments; a missing key reads as false there, not as
     * this default.
     */
    private var hasAds = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        hasAds = requireArguments().getBoolean("hasAds")

        return inflater.inflate(R.layout.dialog_counting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The two calls always get opposite flags: with hasAds true, subButtonView gets true and
        // timerButtonView gets false, and both of them lead to onTimer.
        requireView().findViewById<ConstraintLayout>(R.id.subButtonView).visibleOrGone(hasAds)
        requireView().findViewById<Button>(R.id.timerButtonView).visibleOrGone(!hasAds)

        requireView().findViewById<Button>(R.id.manualButtonView).setOnClickListener {
            eventListener?.onManual()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.sensorButtonView).setOnClickListener {
            eventListener?.onSensor()
            dismiss()
        }

        requireView().findViewById<ConstraintLayout>(R.id.subButtonView).setOnClickListener {
            eventListener?.onTimer()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.timerButtonView).setOnClickListener {
            eventListener?.onTimer()
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        eventListener?.onDismiss()
    }

    fun setEventListener(listener: EventListener) {
        this.eventListener = listener
    }
}
