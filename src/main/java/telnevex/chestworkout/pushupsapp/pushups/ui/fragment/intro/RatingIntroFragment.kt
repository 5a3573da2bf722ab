/*
 * Reuses the parent's layout and argument keys, passing 0 for the image and adding title and
 * description colours. After the parent has filled the views, this slide recolours the text and
 * hides the picture.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.intro

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt

import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * An intro slide with no picture: the title and description in their own colours on a coloured
 * background.
 */
class RatingIntroFragment : CustomAppIntroFragment() {

    companion object {
        fun newInstance(title: String, description: String, @ColorInt titleColor: Int, @ColorInt bgColor: Int, @ColorInt descriptionColor: Int): RatingIntroFragment {
            val fragment = RatingIntroFragment()
            // Image resource 0 is passed because the picture is hidden once the view is created.
            val bundle = slideArguments(title, description, 0, bgColor)
            bundle.putInt("titleColor", titleColor)
            bundle.putInt("descriptionColor", descriptionColor)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The parent must run first, since it sets the texts and background that the lines below
        // then recolour or hide.
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.introTitleView).setTextColor(requireArguments().getInt("titleColor"))
        view.findViewById<View>(R.id.introImageView).visibility = View.GONE
        view.findViewById<TextView>(R.id.introDescriptionView).setTextColor(requireArguments().getInt("descriptionColor"))
    }
}
