/*
 * Reusable yes/no bottom sheet whose question text comes from arguments. onCreate reads the
 * question, and onViewCreated shows it and binds the two buttons. Each button sends its callback
 * before dismissing, and onDismiss then reports the close. Swiping the sheet away reports
 * onDismiss alone.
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

/**
 * Универсальный Да/Нет диалог с вопросом
 */
class DialogYesNoFragment : BottomSheetDialogFragment() {
  /**
   * onDismiss has an empty default body, so callers only have to implement onYes and onNo.
   */
  interface EventListener {
    fun onYes()
    fun onNo()
    fun onDismiss() {}
  }

  companion object {
    const val TAG = "DialogYesNoFragment"

    fun newInstance(question: String): DialogYesNoFragment {
      val dialog = DialogYesNoFragment()
      val args = Bundle()
      args.putString("question", question)
      dialog.arguments = args
      return dialog
    }
  }

  private var eventListener: EventListener? = null
  private var question: String? = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This is null if the argument is missing, which leaves the question view showing empty text.
    question = requireArguments().getString("question")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.dialog_yesno, container, false)
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    eventListener?.onDismiss()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<TextView>(R.id.infoView).text = question
    // The yes action is bound to premiumButtonView and the no action to waitButtonView, which are
    // the ids dialog_yesno uses for its two buttons.
    requireView().findViewById<Button>(R.id.premiumButtonView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        eventListener?.onYes()
        dismiss()
      }
    })
    requireView().findViewById<Button>(R.id.waitButtonView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        eventListener?.onNo()
        dismiss()
      }
    })
  }

  fun setEventListener(listener: EventListener) {
    this.eventListener = listener
  }
}
