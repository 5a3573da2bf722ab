/*
 * Gates an action behind sign-in: non-guests run the action at once, while guests get a yes/no
 * prompt whose yes opens SignInActivity.
 */
package telnevex.chestworkout.pushupsapp.pushups.utils

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

fun checkUserIsGuest(fragmentActivity: FragmentActivity, isGuest:Boolean, passedFunction: () -> Unit) {
    if(isGuest){
        val text = fragmentActivity.getString(R.string.sign_in_to_continue)
        val fragment =
            DialogYesNoFragment.newInstance(text)
        fragment.show(fragmentActivity.supportFragmentManager, "DialogYesNoFragment")
        // passedFunction is never called on the guest path, so the action does not run after
        // signing in; no and dismiss just close the prompt.
        fragment.setEventListener(object : DialogYesNoFragment.EventListener {
            override fun onYes() {
                val intent = Intent(fragmentActivity, SignInActivity::class.java)
                fragment.startActivity(intent)
            }

            override fun onNo() {

            }

            override fun onDismiss() {

            }
        })
    }else{
        passedFunction()
    }
}
