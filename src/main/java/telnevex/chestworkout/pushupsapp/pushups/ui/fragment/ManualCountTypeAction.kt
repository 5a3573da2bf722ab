package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.widget.FrameLayout
import android.widget.TextView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone

/**
 * Updates the count type label and timeout row to match the stored countType setting.
 */
class ManualCountTypeAction(private val owner: CountTypeClickHandler) : () -> Unit
{
   override fun invoke()
   {
      // Throws if settings are not loaded yet; values other than 0, 1 and 2 leave the views
      // unchanged.
      if(owner.owner.owner.owner.viewModel.getSettings()!!.countType == 0)
      {
         owner.owner.owner.owner.requireView().findViewById<TextView>(R.id.countTypeNameView).setText(R.string.manual)
         owner.owner.owner.owner.requireView().findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
      }

      if(owner.owner.owner.owner.viewModel.getSettings()!!.countType == 1)
      {
         owner.owner.owner.owner.requireView().findViewById<TextView>(R.id.countTypeNameView).setText(R.string.sensor)
         owner.owner.owner.owner.requireView().findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
      }

      if(owner.owner.owner.owner.viewModel.getSettings()!!.countType == 2)
      {
         owner.owner.owner.owner.requireView().findViewById<TextView>(R.id.countTypeNameView).setText(R.string.timer)
         // Only count type 2 shows the timeout row, since the timeout applies just to that mode.
         owner.owner.owner.owner.requireView().findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(true)
      }
   }
}
