package telnevex.chestworkout.pushupsapp.pushups.ui.fragment.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment

import telnevex.chestworkout.pushupsapp.pushups.R

/**
 * An intro slide with no picture: the title and description in their own colours on a coloured
 * background.
 */
class RatingIntroFragment : Fragment() {

    companion object {
        fun newInstance(title: String, description: String, @ColorInt titleColor: Int, @ColorInt bgColor: Int, @ColorInt descriptionColor: Int): RatingIntroFragment {
            val fragment = RatingIntroFragment()
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("description", description)
            bundle.putInt("titleColor", titleColor)
            bundle.putInt("bgColor", bgColor)
            bundle.putInt("descriptionColor", descriptionColor)
            fragment.arguments = bundle
            return fragment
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

        view.setBackgroundColor(requireArguments().getInt("bgColor"))
        view.findViewById<TextView>(R.id.introTitleView).also {
            it.text = requireArguments().getString("title")
            it.setTextColor(requireArguments().getInt("titleColor"))
        }
        view.findViewById<View>(R.id.introImageView).visibility = View.GONE
        view.findViewById<TextView>(R.id.introDescriptionView).also {
            it.text = requireArguments().getString("description")
            it.setTextColor(requireArguments().getInt("descriptionColor"))
        }
    }
}
