/*
 * Builds an intro slide whose title, description, image and background colour are carried in its
 * arguments bundle, so they survive recreation, and reads them back once the view exists.
 * newInstance fills the bundle through slideArguments, which RatingIntroFragment reuses before
 * adding keys of its own.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment

import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * An intro slide: title, picture and description on a coloured background.
 */
open class CustomAppIntroFragment : Fragment() {

    companion object {
        fun newInstance(title: String, description: String, @DrawableRes imageDrawable: Int, @ColorInt bgColor: Int): CustomAppIntroFragment {
            val fragment = CustomAppIntroFragment()
            fragment.arguments = slideArguments(title, description, imageDrawable, bgColor)
            return fragment
        }

        /**
         * Internal so that subclasses in this module share these four key names. The keys must
         * match the ones read in onViewCreated.
         */
        internal fun slideArguments(title: String, description: String, imageDrawable: Int, bgColor: Int): Bundle {
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("description", description)
            bundle.putInt("imageDrawable", imageDrawable)
            bundle.putInt("bgColor", bgColor)
            return bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireArguments throws IllegalStateException when the fragment has no arguments bundle.
        // A missing int key reads as 0 and a missing string key as null.
        view.setBackgroundColor(requireArguments().getInt("bgColor"))
        view.findViewById<TextView>(R.id.introTitleView).text = requireArguments().getString("title")
        view.findViewById<ImageView>(R.id.introImageView).setImageResource(requireArguments().getInt("imageDrawable"))
        view.findViewById<TextView>(R.id.introDescriptionView).text = requireArguments().getString("description")
    }
}
