/*
 * Bottom sheet offering a yearly and a monthly subscription, where each button notifies the
 * listener and then dismisses the sheet. Prices arrive separately through update, which relabels
 * the buttons from billing SkuDetails and so can run only once the view exists.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.android.billingclient.api.SkuDetails
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import telnevex.chestworkout.pushupsapp.pushups.R

class DialogSubscriptionFragment : BottomSheetDialogFragment() {
  interface EventListener {
    fun onYear()
    fun onMonth()
  }

  companion object {
    const val TAG = "DialogSubscriptionFragment"

    fun newInstance(): DialogSubscriptionFragment {
      return DialogSubscriptionFragment()
    }
  }

  private var eventListener: EventListener? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.dialog_info, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<Button>(R.id.yearSubView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        eventListener?.onYear()
        dismiss()
      }
    })
    requireView().findViewById<Button>(R.id.monthSubView).setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        eventListener?.onMonth()
        dismiss()
      }
    })
  }

  fun setEventListener(listener: EventListener) {
    this.eventListener = listener
  }

  /**
   * requireView throws before onViewCreated or after the view is destroyed, and a null list throws
   * at the !! below. Only the SKUs premium365 and premium30 are matched and any others are
   * skipped. Each label is the price followed directly by the title, so a price of 9.99 and a
   * title of Year gives 9.99Year.
   */
  fun update(details: List<SkuDetails>?) {
    for (skuDetails in details!!) {
      if (skuDetails.sku.equals("premium365"))
        requireView().findViewById<Button>(R.id.yearSubView).text = skuDetails.price + skuDetails.title
      if (skuDetails.sku.equals("premium30"))
        requireView().findViewById<Button>(R.id.monthSubView).text = skuDetails.price + skuDetails.title
    }
  }
}
