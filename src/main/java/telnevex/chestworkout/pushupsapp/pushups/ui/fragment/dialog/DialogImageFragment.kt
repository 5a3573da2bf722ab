package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * The one-time explanation before the first training: a picture and how push-ups are counted
 * (tapping the counter, or the proximity sensor under the chest). OK only dismisses it.
 */
class DialogImageFragment: BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached here; the bottom sheet adds the view to its own container.
        return inflater.inflate(R.layout.dialog_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The button must exist in dialog_image. Dismissing stores nothing, so whether the dialog
        // appears again depends on its caller.
        requireView().findViewById<Button>(R.id.explanationOkButtonView).setOnClickListener {
            dismiss()
        }
    }
}
