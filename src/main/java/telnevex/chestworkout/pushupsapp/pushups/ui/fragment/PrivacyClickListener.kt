/*
 * Opens PrivacyActivity on click, starting it from the fragment with the fragment's context; no
 * result is expected back.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

import android.content.Intent
import android.view.View
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.PrivacyActivity

class PrivacyClickListener(val fragment: SettingsFragment) : View.OnClickListener
{
   override fun onClick(view: View?)
   {
      val intent = Intent(fragment.context, PrivacyActivity::class.java)
      fragment.startActivity(intent)
   }
}
