package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.intro

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.activity.PrivacyActivity

/**
 * The terms slide: an intro slide with the terms text and a link that opens the privacy policy.
 */
class TermsIntroFragment : CustomAppIntroFragment() {

    companion object {
        /**
         * The slide's title, text, image and colour go into the fragment's arguments rather than
         * fields, so a fragment the framework recreates gets the same slide back.
         */
        fun newInstance(title: String, description: String, @DrawableRes imageDrawable: Int, @ColorInt bgColor: Int): TermsIntroFragment {
            val fragment = TermsIntroFragment()
            fragment.arguments = slideArguments(title, description, imageDrawable, bgColor)
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The privacy screen opens on top of the intro, which stays where it was.
        view.findViewById<TextView>(R.id.introLinkView).also {
            it.visibility = View.VISIBLE
            it.setOnClickListener {
                // The intent carries no task flags, so the privacy screen joins the intro's task
                // and Back returns to this slide.
                startActivity(Intent(context, PrivacyActivity::class.java))
            }
        }
    }
}
