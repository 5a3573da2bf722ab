/*
 * Shows the user's settings screen and lets the user change it. onViewCreated gets the
 * SettingsFragmentViewModel, subscribes settingsObserver to its liveSettings, then reads
 * viewModel.settings directly to fill the count-type, count-timeout and language rows. It wires
 * each row to a listener object that receives this fragment. Those listeners write changes back
 * through save, which observes the state LiveData returned by saveSettingsOnServer. While saving,
 * save swaps the content for a progress bar, and it runs the caller's callback only once the state
 * reaches DONE. Guests get checkboxes that can't be clicked, and the sign-out and account-removal
 * rows are hidden for them.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.extensions.visibleOrGone
import telnevex.chestworkout.pushupsapp.pushups.model.realm.UserSettings
import telnevex.chestworkout.pushupsapp.pushups.utils.LocaleUtils
import telnevex.chestworkout.pushupsapp.pushups.utils.sharedPrefs.PrefUtils
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.SettingsFragmentViewModel

public class SettingsFragment : Fragment() {
    /**
     * Assigned in onViewCreated. The listeners and save read it, so using it before the view is
     * created throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SettingsFragmentViewModel


    /**
     * Kept in a property so onViewCreated can pass this same instance to liveSettings.observe.
     */
    var settingsObserver: Observer<UserSettings> = object : Observer<UserSettings>{
        // The three checkboxes take their values from the delivered settings and treat null as
        // unchecked. The time row and the timeout plural read viewModel.settings instead, and the
        // !! calls there require it to be non-null.
        override fun onChanged(settings: UserSettings?) {
            requireView().findViewById<CheckBox>(R.id.notificationView).isChecked = settings != null && settings.notification == 1
            requireView().findViewById<CheckBox>(R.id.pushView).isChecked = settings != null && settings.push == 1
            requireView().findViewById<CheckBox>(R.id.soundView).isChecked = settings != null && settings.sound == 1

            requireView().findViewById<View>(R.id.notificationTimeContainer).visibleOrGone(viewModel.settings!!.notification == 1)
            // %02d pads each part to two digits, so hour 7 and minute 5 show as 07:05.
            requireView().findViewById<TextView>(R.id.timeView).text = String.format("%02d:%02d", viewModel.settings?.notificationHour, viewModel.settings?.notificationMinute)
            requireView().findViewById<CheckBox>(R.id.soundView).isChecked = viewModel.settings != null && viewModel.settings!!.sound == 1
            // The timeout picks the plural form and is also passed as the format argument, so 1
            // and 5 can use different wordings.
            requireView().findViewById<TextView>(R.id.timeoutView).text = requireContext().resources.getQuantityString(R.plurals.i_seconds, viewModel.settings?.timeout!!, viewModel.settings?.timeout)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    /**
     * Each call observes a new LiveData for as long as the view lives. callback runs only on DONE.
     * ERROR restores the content and shows a message instead.
     */
    fun save(settings: UserSettings?, callback: () -> Unit){
        this.viewModel.saveSettingsOnServer(settings).observe(viewLifecycleOwner, object : Observer<BaseViewModel.STATE?> {
            override fun onChanged(state: BaseViewModel.STATE?) {
                // Any other state, including null, leaves the views unchanged.
                when(state){
                    BaseViewModel.STATE.SAVING -> {
                        requireView().findViewById<View>(R.id.containerView).visibleOrGone(false)
                        requireView().findViewById<View>(R.id.progressLoadingBarView).visibleOrGone(true)
                    }

                    BaseViewModel.STATE.DONE -> {
                        requireView().findViewById<View>(R.id.containerView).visibleOrGone(true)
                        requireView().findViewById<View>(R.id.progressLoadingBarView).visibleOrGone(false)
                        callback.invoke()

                    }

                    BaseViewModel.STATE.ERROR -> {
                        requireView().findViewById<View>(R.id.containerView).visibleOrGone(true)
                        requireView().findViewById<View>(R.id.progressLoadingBarView).visibleOrGone(false)
                        context?.showMessage(getString(R.string.there_is_a_problem_try_later))
                    }

                    else -> {
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A provider scoped to this fragment returns the same view model instance across
        // configuration changes.
        viewModel = ViewModelProvider(this).get(SettingsFragmentViewModel::class.java)
        // With viewLifecycleOwner, updates stop once the view is destroyed. The observer's
        // requireView calls therefore run only while a view exists.
        viewModel.liveSettings.observe(viewLifecycleOwner, settingsObserver)

        val notificationClickListener: View.OnClickListener = NotificationClickListener(this)
        // Guests can't toggle the checkbox itself. The container below still gets the same
        // listener, so tapping the row reaches it in either case.
        requireView().findViewById<CheckBox>(R.id.notificationView).isClickable = !viewModel.isGuest
        if(!viewModel.isGuest){
            requireView().findViewById<CheckBox>(R.id.notificationView).setOnClickListener(notificationClickListener)
        }
        requireView().findViewById<FrameLayout>(R.id.notificationContainerView).setOnClickListener(notificationClickListener)

        val pushClickListener: View.OnClickListener = PushClickListener(this)
        requireView().findViewById<CheckBox>(R.id.pushView).isClickable = !viewModel.isGuest
        if(!viewModel.isGuest){
            requireView().findViewById<CheckBox>(R.id.pushView).setOnClickListener(pushClickListener)
        }
        requireView().findViewById<FrameLayout>(R.id.pushContainerView).setOnClickListener(pushClickListener)

        // count type
        val countTypeClickListener: View.OnClickListener = CountTypeClickListener(this)
        requireView().findViewById<FrameLayout>(R.id.countTypeContainerView).setOnClickListener(countTypeClickListener)
        // Only the timer count type shows the count-timeout row, and manual and sensor hide it. A
        // value matching none of the three leaves the label and row as the layout defines them.
        if(viewModel.settings!!.countType == UserSettings.COUNT_MANUAL){
            requireView().findViewById<TextView>(R.id.countTypeNameView).setText(R.string.manual)
            requireView().findViewById<View>(R.id.countTimeoutFrameView).visibleOrGone(false)
        }
        if(viewModel.settings!!.countType == UserSettings.COUNT_SENSOR){
            requireView().findViewById<TextView>(R.id.countTypeNameView).setText(R.string.sensor)
            requireView().findViewById<View>(R.id.countTimeoutFrameView).visibleOrGone(false)
        }
        if(viewModel.settings!!.countType == UserSettings.COUNT_TIMER){
            requireView().findViewById<TextView>(R.id.countTypeNameView).setText(R.string.timer)
            requireView().findViewById<View>(R.id.countTimeoutFrameView).visibleOrGone(true)
        }
        // This listener opens the count-timeout picker, whose OK handler saves the value and
        // rewrites countTimeoutView.
        requireView().findViewById<FrameLayout>(R.id.countTimeoutFrameView).setOnClickListener(SpinnerClickListener(this))
        // countTimeout is held in milliseconds. Dividing by 1000.0 gives seconds as a decimal, so
        // 2000 shows as 2.0.
        requireView().findViewById<TextView>(R.id.countTimeoutView).setText("${viewModel.settings!!.countTimeout / 1000.toDouble()}")

        // notification time
        requireView().findViewById<FrameLayout>(R.id.notificationTimeContainer).setOnClickListener(TimePickerClickListener(this))

        // sound
        val soundClickListener: View.OnClickListener = SoundClickListener(this)
        requireView().findViewById<CheckBox>(R.id.soundView).isClickable = !viewModel.isGuest
        if(!viewModel.isGuest){
            requireView().findViewById<CheckBox>(R.id.soundView).setOnClickListener(soundClickListener)
        }
        requireView().findViewById<FrameLayout>(R.id.soundContainerView).setOnClickListener(soundClickListener)

        // timeout
        requireView().findViewById<FrameLayout>(R.id.timeoutFrameView).setOnClickListener(TimeoutClickListener(this))

        // privacy policy
        requireView().findViewById<FrameLayout>(R.id.privacyContainer).setOnClickListener(PrivacyClickListener(this))

        // sign out
        requireView().findViewById<View>(R.id.signOutView).visibleOrGone(!viewModel.isGuest)
        requireView().findViewById<FrameLayout>(R.id.signOutView).setOnClickListener(LogoutClickListener(this))

        // If no custom locale is stored yet, the device's current language code is stored, so
        // later visits read that value.
        var locale = PrefUtils.getCustomLocale(requireContext())
        if (locale == null){
            locale = LocaleUtils.getCurrentLocale(requireContext()).language
            PrefUtils.setCustomLocale(requireContext(), locale)
        }
        // languages and language_keys are used as parallel arrays. The index of a key in one gives
        // the label to show from the other.
        val languages = requireContext().resources.getStringArray(R.array.languages)
        val langKeys = requireContext().resources.getStringArray(R.array.language_keys)
        var localeIndex = langKeys.indexOf(locale)
        // If the stored key is not in language_keys, the code falls back to index 0. The first
        // language is then shown and handed to the picker as the current one.
        if(localeIndex == -1){
            localeIndex = 0
        }

        requireView().findViewById<TextView>(R.id.languageLabelView).setText(languages[localeIndex])
        // The listener gets the current index and the key array, so it can mark the current choice
        // and map a new choice to its key.
        requireView().findViewById<FrameLayout>(R.id.languageFrameView).setOnClickListener(LanguageClickListener(this, localeIndex, langKeys))

        // Account removal is offered only to signed-in users, like sign-out above.
        requireView().findViewById<View>(R.id.removeAccountView).visibleOrGone(!viewModel.isGuest)
        requireView().findViewById<FrameLayout>(R.id.removeAccountView).setOnClickListener(DeleteAccountClickListener(this))
    }
}
