/*
 * Bottom sheet with a question, an optional header image, two buttons and a slot for a
 * caller-supplied view, answering through EventListener.onOk or onCancel. Every newInstance
 * overload funnels into the four-argument form and uses 0 for any resource id not given. onCreate
 * copies the arguments into fields, and onViewCreated applies only the ids above 0, leaving the
 * layout's own image and texts otherwise. After the first layout pass the sheet is forced fully
 * open with no peek height. setView must wait until the fragment has a view, since it finds the
 * slot through requireView.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R

class DialogCustomViewFragment: BottomSheetDialogFragment() {
    interface EventListener {
        fun onCancel()
        fun onOk()
    }

    companion object {
        const val TAG = "DialogCustomViewFragment"

        fun newInstance(question: String): DialogCustomViewFragment {
            // All three ids are 0 here, so the header image and both button texts stay as the
            // layout defines them.
            return newInstance(question, 0, 0, 0)
        }

        fun newInstance(question: String, imageId: Int, leftButtonTextId: Int): DialogCustomViewFragment {
            return newInstance(question, imageId, leftButtonTextId, 0)
        }

        fun newInstance(question: String, imageId: Int, leftButtonTextId: Int, rightButtonTextId: Int): DialogCustomViewFragment {
            val fragment = DialogCustomViewFragment()
            val bundle = Bundle()
            bundle.putString("question", question)
            bundle.putInt("imageId", imageId)
            bundle.putInt("leftButtonTextId", leftButtonTextId)
            bundle.putInt("rightButtonTextId", rightButtonTextId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var eventListener: EventListener? = null
    private var question: String? = ""
    private var imageId = 0
    private var leftButtonTextId = 0
    private var rightButtonTextId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        question = requireArguments().getString("question")
        imageId = requireArguments().getInt("imageId")
        leftButtonTextId = requireArguments().getInt("leftButtonTextId")
        rightButtonTextId = requireArguments().getInt("rightButtonTextId")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_custom_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A 0 id means not supplied; for example, newInstance(question, image, left) passes 0 for
        // the right button, so only the image and left text change.
        if (imageId > 0) {
            requireView().findViewById<ImageView>(R.id.headerImageView).also {
                it.setImageResource(imageId)
            }
        }

        if (leftButtonTextId > 0) {
            requireView().findViewById<Button>(R.id.waitButtonView).also {
                it.text = context?.getText(leftButtonTextId)
            }
        }

        if (rightButtonTextId > 0) {
            requireView().findViewById<Button>(R.id.premiumButtonView).also {
                it.text = context?.getText(rightButtonTextId)
            }
        }

        requireView().findViewById<TextView>(R.id.infoView).also {
            it.text = question
        }

        // premiumButtonView maps to onOk and waitButtonView to onCancel, and each closes the sheet
        // after calling back; closing the sheet by back or an outside tap calls neither.
        requireView().findViewById<Button>(R.id.premiumButtonView).setOnClickListener {
            eventListener?.onOk()
            dismiss()
        }

        requireView().findViewById<Button>(R.id.waitButtonView).setOnClickListener {
            eventListener?.onCancel()
            dismiss()
        }

        // Once laid out, expand the bottom sheet fully with no peek height
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so the expansion runs once, not on every later layout pass.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // The cast throws if the dialog is not a BottomSheetDialog, and the two !!
                    // throw if there is no dialog or it holds no design_bottom_sheet view.
                    val dialog = dialog as BottomSheetDialog?
                    val sheet = dialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!

                    val behavior = BottomSheetBehavior.from(sheet)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.setPeekHeight(0)
                }
            })
    }

    /**
     * Adds the view as one more child of the customView frame on each call; requireView throws
     * IllegalStateException if this runs before the view exists or after it is destroyed.
     */
    fun setView(view: View) {
        val frameLayout = requireView().findViewById<FrameLayout>(R.id.customView)

        frameLayout.addView(view)
    }

    fun setEventListener(listener: EventListener) {
        this.eventListener = listener
    }
}
