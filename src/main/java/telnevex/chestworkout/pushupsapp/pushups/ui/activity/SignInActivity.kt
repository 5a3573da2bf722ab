/*
 * Signs the user in with Google, then registers the account's ID token with the app's backend and
 * saves the returned user through the view model. onCreate builds the sign-in client, signs out
 * any cached account and wires the button to show progress and launch the sign-in intent. The
 * result comes back through onActivityResult to handleSignInResult, which passes either the
 * account or the ApiException to registerAPI. registerAPI shows an error or calls register; a
 * returned User goes to saveOnServer, whose state decides between SubActivity and MainActivity
 * based on the PARAM extra set by getIntent.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

import telnevex.chestworkout.pushupsapp.pushups.R
import telnevex.chestworkout.pushupsapp.pushups.api.FitAppsService
import telnevex.chestworkout.pushupsapp.pushups.api.ServiceGenerator
import telnevex.chestworkout.pushupsapp.pushups.extensions.showMessage
import telnevex.chestworkout.pushupsapp.pushups.model.realm.User
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.BaseViewModel
import telnevex.chestworkout.pushupsapp.pushups.viewmodel.SignInActivityViewModel

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignInActivity : BaseActivity() {

    private lateinit var viewModel: SignInActivityViewModel

    /**
     * The toolbar's up arrow arrives as android.R.id.home and is treated as a back press;
     * returning true marks the event as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // Making the toolbar the action bar is what lets the up arrow enabled below produce the
        // android.R.id.home clicks handled in onOptionsItemSelected.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        viewModel = ViewModelProvider(this).get(SignInActivityViewModel::class.java)

        // requestIdToken makes the returned account carry an ID token, which registerAPI later
        // sends to the backend; requestEmail adds the email address to the request.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_signin_key))
                .requestEmail()
                .build()

        val googleSignInClient = GoogleSignIn.getClient(baseContext, gso)
        // Signing out here clears the account chosen in an earlier session, so the next sign-in
        // intent offers the account picker again instead of silently reusing it.
        googleSignInClient.signOut()

        val signInButton = findViewById<SignInButton>(R.id.sign_in_button)
        signInButton.setSize(SignInButton.SIZE_WIDE)
        // The label is changed by casting the button's first child to a TextView, so this depends
        // on SignInButton keeping a TextView at index 0.
        val tv = signInButton.getChildAt(0) as TextView
        tv.text = getString(R.string.sign_in_Google)
        signInButton.setOnClickListener {
            // Any earlier error is hidden and the form swapped for the progress view before the
            // sign-in screen opens.
            val error = findViewById<TextView>(R.id.signInError)
            error.visibility = View.GONE
            showProgress(true)

            val signInIntent = googleSignInClient.signInIntent
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }
    }


    /**
     * Results with any request code other than RC_SIGN_IN are left to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult rethrows a failed sign-in as ApiException, so exactly one of account or
            // exception reaches registerAPI.
            val account = completedTask.getResult(ApiException::class.java)
            registerAPI(account, null)
        } catch (e: ApiException) {
            registerAPI(null, e)

        }

    }

    /**
     * Precondition: when account is null, e must be set, because its status code is read for the
     * message.
     */
    private fun registerAPI(account: GoogleSignInAccount?, e: ApiException?) {
        if (account == null) {
            findViewById<TextView>(R.id.signInError).text = """
                ${baseContext.getString(R.string.sign_in_failed_try_later)}.
                ${baseContext.getString(R.string.error_code)}: ${e!!.statusCode}
                """.trimIndent()
            findViewById<TextView>(R.id.signInError).visibility = View.VISIBLE
            showProgress(false)
            return
        }
        val apiService = ServiceGenerator.createService(FitAppsService::class.java, "")
        // An account without an ID token sends an empty string. enqueue runs the call
        // asynchronously, and Retrofit on Android delivers these callbacks on the main thread, so
        // they can touch views directly.
        apiService.register(account.idToken ?: "").enqueue(
                object : Callback<User> {
                    override fun onResponse(call: Call<User>, response: Response<User>) {
                        val user = response.body()
                        // An empty body (for example a non-2xx response) is shown as a failure,
                        // and the form comes back so the user can try again.
                        if (user == null) {
                            findViewById<TextView>(R.id.signInError).text = baseContext.getString(R.string.sign_in_failed_try_later)
                            findViewById<TextView>(R.id.signInError).visibility = View.VISIBLE
                            showProgress(false)
                        } else {
                            // The observer is tied to this activity's lifecycle; null and any
                            // state other than DONE or ERROR are ignored.
                            viewModel.saveOnServer(user).observe(this@SignInActivity, Observer { state ->
                                if (state == null) return@Observer
                                when (state) {
                                    BaseViewModel.STATE.DONE -> {
                                        // A PARAM of 1 opens SubActivity; any other value,
                                        // including a missing extra that reads as 0, opens
                                        // MainActivity. For example, getIntent(ctx, 1) leads to
                                        // SubActivity. Both intents clear the task, removing this
                                        // screen and those before it from the back stack.
                                        if (intent != null) {
                                            if (intent.getIntExtra(PARAM, 0) == 1) {
                                                val intent = Intent(baseContext, SubActivity::class.java)
                                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                startActivity(intent)
                                            } else {
                                                val intent = Intent(baseContext, MainActivity::class.java)
                                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                startActivity(intent)
                                            }
                                        }
                                    }
                                    BaseViewModel.STATE.ERROR -> {
                                        // On a failed save the user sees a message and this
                                        // activity closes, returning to the screen that launched
                                        // it.
                                        baseContext.showMessage(getString(R.string.there_is_a_problem_try_later))
                                        finish()
                                    }
                                    else -> {
                                    }
                                }
                            })
                        }
                    }

                    // A network failure brings the form back and shows the error view so the user
                    // can retry.
                    override fun onFailure(call: Call<User>, t: Throwable) {
                        showProgress(false)
                        findViewById<TextView>(R.id.signInError).visibility = View.VISIBLE
                    }
                })
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    internal fun showProgress(show: Boolean) {
        // The form and the progress view are kept mutually exclusive: show=true hides the form and
        // shows progress, false does the opposite.
        findViewById<LinearLayout>(R.id.login_form).visibility = if (show) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.progress_view).visibility = if (show) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * Request code matched in onActivityResult to recognise the Google sign-in result.
         */
        private val RC_SIGN_IN = 0
        private const val PARAM = "PARAM"
        /**
         * Callers choose the destination after a successful sign-in through param, stored under
         * PARAM.
         */
        fun getIntent(context: Context?, param: Int): Intent {
            val intent = Intent(context, SignInActivity::class.java)
            intent.putExtra(PARAM, param)
            return intent
        }
    }
}
