/*
 * Lets the user pick how reps are counted from the settings screen, and writes the choice back
 * through the fragment's view model. A click goes through checkUserIsGuest, which gets the
 * activity, the guest flag and a block that shows DialogCountingFragment and attaches its
 * listener. Each choice calls viewModel.saveCountType and passes the result to fragment.save,
 * along with a block that redraws the count-type label and the timeout row from
 * viewModel.settings. The timer choice first checks AdUtils.isNotVIP; for non-VIP users it starts
 * SubActivity instead of saving. All state lives in the SettingsFragment passed in.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SubActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogCountingFragment
import telnevex.chestworkout.pushupsapp.pushups.utils.checkUserIsGuest
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.AdUtils

/**
 * Holds only the fragment reference, which supplies the view model, fragment manager, view and
 * context. The fragment must be attached when clicked, because requireActivity throws otherwise.
 */
class CountTypeClickListener(private val fragment: SettingsFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val owner = fragment.requireActivity()
        checkUserIsGuest(owner, fragment.viewModel.isGuest) {
            // The dialog receives the result of AdUtils.isNotVIP for the current context, and
            // onTimer checks the same value again before saving.
            val dialog = DialogCountingFragment.newInstance(AdUtils.isNotVIP(fragment.context))
            dialog.show(fragment.parentFragmentManager, "DialogYesNoFragment")
            dialog.setEventListener(object : DialogCountingFragment.EventListener {
                override fun onManual() {
                    fragment.save(fragment.viewModel.saveCountType(UserSettings.COUNT_MANUAL)) {
                        // The label follows the stored settings.countType, not the option that was
                        // tapped. For example, if the saved value is still COUNT_SENSOR after
                        // picking manual, the row shows the sensor text. A value that matches none
                        // of the three constants leaves the row unchanged. Both settings and the
                        // fragment's view must be non-null here, or the !! throws.
                        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_MANUAL) {
                            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.manual)
                            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
                        }
                        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_SENSOR) {
                            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.sensor)
                            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
                        }
                        // Only COUNT_TIMER shows the timeout row; the other two types hide it.
                        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_TIMER) {
                            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.timer)
                            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(true)
                        }
                    }
                }

                override fun onSensor() {
                    // This is the same refresh as in onManual, onTimer and CountTypeOkCallback, so
                    // any change to the label rules has to be made in every copy.
                    fragment.save(fragment.viewModel.saveCountType(UserSettings.COUNT_SENSOR)) {
                        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_MANUAL) {
                            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.manual)
                            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
                        }
                        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_SENSOR) {
                            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.sensor)
                            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
                        }
                        if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_TIMER) {
                            fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.timer)
                            fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(true)
                        }
                    }
                }

                override fun onTimer() {
                    // The timer count type is only for VIP users; others are sent to the subscription screen
                    if (!AdUtils.isNotVIP(fragment.context)) {
                        // For VIP users, the save and refresh run exactly as in onSensor.
                        fragment.save(fragment.viewModel.saveCountType(UserSettings.COUNT_TIMER)) {
                            if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_MANUAL) {
                                fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.manual)
                                fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
                            }
                            if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_SENSOR) {
                                fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.sensor)
                                fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(false)
                            }
                            if (fragment.viewModel.settings!!.countType == UserSettings.COUNT_TIMER) {
                                fragment.view!!.findViewById<TextView>(R.id.countTypeNameView).setText(R.string.timer)
                                fragment.view!!.findViewById<FrameLayout>(R.id.countTimeoutFrameView).visibleOrGone(true)
                            }
                        }
                    } else {
                        // Non-VIP users get SubActivity and no save is requested, so the stored
                        // type and the label stay as they were.
                        fragment.startActivity(Intent(fragment.context, SubActivity::class.java))
                    }
                }

                // Closing the dialog without a choice leaves the settings and the view untouched.
                override fun onDismiss() {

                }
            })
        }
    }

}
