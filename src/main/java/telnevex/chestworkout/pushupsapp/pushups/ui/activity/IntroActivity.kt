/*
 * Runs the first-launch intro as four slides, in the order they are added: app, account, rating
 * and privacy terms. Portrait orientation is locked here because this class extends AppIntro2 and
 * not BaseActivity. The skip button is hidden, so the Done press on the last slide is the normal
 * way out. Both onSkipPressed and onDonePressed open MainActivity and then finish, which removes
 * the intro from the back stack.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.github.paolorotolo.appintro.AppIntro2

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.intro.CustomAppIntroFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.intro.RatingIntroFragment
import telnevex.chestworkout.pushupsapp.pushups.ui.fragment.intro.TermsIntroFragment

/**
 * This activity will be used to show the first time intro.
 */
class IntroActivity : AppIntro2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val title1 = getString(R.string.intro_app_header)
        val description1 = getString(R.string.intro_app_short)
        // The first two slides share one layout and differ only in text and image. Both use the
        // primary colour as the background argument.
        addSlide(CustomAppIntroFragment.newInstance(title1, description1, R.drawable.new_splash,
                ContextCompat.getColor(baseContext, R.color.colorPrimary)))

        val title2 = getString(R.string.intro_account_header)
        val description2 = getString(R.string.intro_account_short)
        addSlide(CustomAppIntroFragment.newInstance(title2, description2, R.drawable.ic_intro_levels,
                ContextCompat.getColor(baseContext, R.color.colorPrimary)))

        val title3 = getString(R.string.intro_rating_header)
        val description3 = getString(R.string.intro_rating_short)
        // The rating slide takes three colour arguments and no image. Their roles are set by
        // RatingIntroFragment.newInstance.
        addSlide(RatingIntroFragment.newInstance(title3, description3,
                ContextCompat.getColor(baseContext, R.color.colorBlack),
                ContextCompat.getColor(baseContext, R.color.colorPrimary),
                ContextCompat.getColor(baseContext, R.color.colorBlack)))

        val title4 = getString(R.string.privacy_policy)
        val description4 = getString(R.string.intro_terms_short)
        // The terms slide is added last, so the user reaches Done only after viewing it.
        addSlide(TermsIntroFragment.newInstance(title4, description4, R.drawable.new_splash,
                ContextCompat.getColor(baseContext, R.color.colorPrimary)))

        showSkipButton(false)
    }

    /**
     * Skip leaves the intro the same way as Done, even though the skip button is hidden above.
     */
    override fun onSkipPressed(currentFragment: Fragment) {
        super.onSkipPressed(currentFragment)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * Leaves the intro by opening MainActivity.
     */
    override fun onDonePressed(currentFragment: Fragment) {
        // The super call runs first, so AppIntro2 can finish its own handling before this activity
        // starts MainActivity and closes itself.
        super.onDonePressed(currentFragment)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
