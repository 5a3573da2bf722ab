/*
 * Bottom sheet offering two starting levels from a push-up count passed in arguments: an easy
 * level at the count minus five and an advanced level at the count itself. onCreate reads the
 * count. onViewCreated labels each row with the set TrainingSetFactory builds for that count and
 * binds the clicks. A click reports the chosen count to the listener and dismisses the sheet. The
 * listener must be set through setEventListener after creating the instance.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.data.TrainingSetFactory

class DialogLevelFragment : BottomSheetDialogFragment() {
  interface EventListener {
    fun onCancel()
    fun onLevelChosen(initialCount: Int)
  }

  companion object {
    const val TAG = "DialogLevelFragment"

    fun newInstance(pushups: Int): DialogLevelFragment {
      val dialogFragment = DialogLevelFragment()
      val args = Bundle()
      args.putInt("pushups", pushups)
      dialogFragment.arguments = args
      return dialogFragment
    }
  }

  private var pushups: Int = 0
  private var eventListener: EventListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The count is read in onCreate so it is ready before the view is built. The default of 1
    // applies only when the argument is missing, and newInstance always sets it.
    pushups = requireArguments().getInt("pushups", 1)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.dialog_level, container, false)
  }

  override fun onCancel(dialog: DialogInterface) {
    super.onCancel(dialog)
    eventListener?.onCancel()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val easyView = view.findViewById<TextView>(R.id.easyLevel)
    val advancedView = view.findViewById<TextView>(R.id.advancedLevel)

    (easyView.parent as View).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // For a count of 12 this reports 7, the same value the easy label is built from below.
        eventListener?.onLevelChosen(pushups - 5)
        dismiss()
      }
    })

    (advancedView.parent as View).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        eventListener?.onLevelChosen(pushups)
        dismiss()
      }
    })

    val easySet = TrainingSetFactory.get(pushups - 5, 1)
    val advancedSet = TrainingSetFactory.get(pushups, 1)

    easyView.text = easySet.string
    advancedView.text = advancedSet.string
  }

  fun setEventListener(listener: EventListener) {
    this.eventListener = listener
  }
}
