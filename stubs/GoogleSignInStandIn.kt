/*
 * STAND-IN for Google sign-in (play-services-auth), which cannot be had here (see the README).
 * The client's sign-in intent opens SignInStandInActivity, which at once answers with a fixed
 * account, without a network. As Google's client does, the account is remembered (in the app's
 * preferences) as the last signed-in one until signing out forgets it.
 */
package com.eltenor.app.stubs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class GoogleSignInClient(private val context: Context) {
    val signInIntent: Intent get() = Intent(context, SignInStandInActivity::class.java)
    val lastSignedInAccount: String? get() = accounts(context).getString(SignInStandInActivity.EXTRA_ACCOUNT, null)
    fun signOut(onDone: () -> Unit) {
        accounts(context).edit().remove(SignInStandInActivity.EXTRA_ACCOUNT).apply()
        onDone()
    }
}

private fun accounts(context: Context) = context.getSharedPreferences("sign_in_stand_in", Context.MODE_PRIVATE)

class SignInStandInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = "teacher@gmail.com"
        accounts(this).edit().putString(EXTRA_ACCOUNT, account).apply()
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCOUNT, account))
        finish()
    }

    companion object {
        const val EXTRA_ACCOUNT = "account"
    }
}
