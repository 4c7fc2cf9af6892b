/*
 * STAND-IN for Google sign-in (play-services-auth), which cannot be had here (see the README).
 * The client's sign-in intent opens SignInStandInActivity, which at once answers with a fixed
 * account, without a network; signing out has nothing to forget.
 */
package com.eltenor.app.stubs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

class GoogleSignInClient(private val context: Context) {
    val signInIntent: Intent get() = Intent(context, SignInStandInActivity::class.java)
    fun signOut(onDone: () -> Unit) = onDone()
}

class SignInStandInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtra(EXTRA_ACCOUNT, "teacher@gmail.com"))
        finish()
    }

    companion object {
        const val EXTRA_ACCOUNT = "account"
    }
}
