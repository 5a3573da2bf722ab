/*
 * Bottom sheet that shows a caller-supplied time-left text and offers to wait or go premium. Each
 * button sends its own callback first and then dismisses the sheet. Because onDismiss fires
 * whenever the sheet closes, a button press is followed by onDismiss, while swiping the sheet away
 * gives only onDismiss.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R

class DialogPremiumFragment : BottomSheetDialogFragment() {
  interface EventListener {
    fun onPremium()
    fun onWait()
    fun onDismiss()
  }

  companion object {
    const val TAG = "DialogPremiumFragment"

    fun newInstance(timeLeft: String): DialogPremiumFragment {
      val dialog = DialogPremiumFragment()
      val args = Bundle()
      args.putString("timeLeft", timeLeft)
      dialog.arguments = args
      return dialog
    }
  }

  private var eventListener: EventListener? = null
  private var timeLeft: String? = ""

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The text is read here rather than in onCreate. It is null if the argument is missing, which
    // newInstance never allows.
    timeLeft = requireArguments().getString("timeLeft")
    return inflater.inflate(R.layout.dialog_premium, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<TextView>(R.id.infoView).text = timeLeft
    requireView().findViewById<Button>(R.id.waitButtonView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        eventListener?.onWait()
        dismiss()
      }
    })
    requireView().findViewById<Button>(R.id.premiumButtonView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        eventListener?.onPremium()
        dismiss()
      }
    })
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    eventListener?.onDismiss()
  }

  /**
   * The listener lives only in this field, so a sheet recreated from saved state reports nothing
   * until the listener is set again.
   */
  fun setEventListener(listener: EventListener) {
    this.eventListener = listener
  }
}
