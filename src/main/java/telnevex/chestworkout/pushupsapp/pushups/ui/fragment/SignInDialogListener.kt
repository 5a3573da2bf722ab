/*
 * Yes-handler for a sign-in prompt: Yes starts SignInActivity from MainFragment's context, while
 * No and dismiss leave the user where they are.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.content.Intent

import telnevex.chestworkout.pushupsapp.pushups.ui.activity.SignInActivity
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.dialog.DialogYesNoFragment

internal class SignInDialogListener(private val mainFragment: MainFragment) :
    DialogYesNoFragment.EventListener {
    override fun onYes() {
        mainFragment.startActivity(Intent(mainFragment.context, SignInActivity::class.java))
    }

    override fun onNo() {}
    override fun onDismiss() {}
}
