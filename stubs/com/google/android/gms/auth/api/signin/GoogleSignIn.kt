// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth, not served here; signing in needs Google's
// hosts). The sign-in screen is SignInHubActivity: it answers with an account only when a test has called
// setSignInAccount, and is cancelled otherwise. Task, Status and ApiException are the served play-services classes.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    internal const val EXTRA_ID = "googleSignInAccount.id"
    internal const val EXTRA_EMAIL = "googleSignInAccount.email"

    internal var signInAccount: GoogleSignInAccount? = null

    /** The account that the next sign-in answers with; null cancels it. */
    @JvmStatic
    fun setSignInAccount(account: GoogleSignInAccount?) {
        signInAccount = account
    }

    @JvmStatic
    fun getClient(activity: Activity, @Suppress("UNUSED_PARAMETER") options: GoogleSignInOptions) = GoogleSignInClient(activity)

    /** Reads the sign-in screen's result: the account, or an ApiException when sign-in gave none. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(EXTRA_ID)
            ?: return Tasks.forException(ApiException(Status.RESULT_CANCELED))
        return Tasks.forResult(GoogleSignInAccount(id, data.getStringExtra(EXTRA_EMAIL)))
    }
}

class GoogleSignInAccount(val id: String?, val email: String?)

/** The options that the app asks for; the stand-in's sign-in screen reads none of them. */
class GoogleSignInOptions private constructor() {
    class Builder(@Suppress("UNUSED_PARAMETER") base: GoogleSignInOptions) {
        /**
         * The server client id is dropped, so no ID token comes back, unlike Google Sign-In, which
         * returns one with the account.
         */
        fun requestIdToken(@Suppress("UNUSED_PARAMETER") serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient(private val activity: Activity) {
    val signInIntent: Intent
        get() = Intent(activity, SignInHubActivity::class.java)

    /**
     * Completes at once and leaves the test's account in place, unlike Google Sign-In, where
     * signing out clears the signed-in account.
     */
    fun signOut(): Task<Void?> = Tasks.forResult(null)
}

/** The sign-in screen: finishes at once with the account that a test set, or cancelled. */
class SignInHubActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = GoogleSignIn.signInAccount
        if (account == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID, account.id).putExtra(GoogleSignIn.EXTRA_EMAIL, account.email))
        }
        finish()
    }
}
