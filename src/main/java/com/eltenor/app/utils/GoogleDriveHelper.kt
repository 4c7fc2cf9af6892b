/*
 * Google sign-in and Google Drive for the cloud backup, through the stand-ins in stubs/ (see the
 * README): the client's intent signs in, the sign-in result carries the account, the client
 * remembers the last signed-in account until sign-out, and the drive
 * keeps uploaded backups and gives back the newest.
 */
package com.eltenor.app.utils

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import com.eltenor.app.stubs.DriveStandIn
import com.eltenor.app.stubs.GoogleSignInClient
import com.eltenor.app.stubs.SignInStandInActivity
import java.io.File

object GoogleDriveHelper {
    fun signInClient(context: Context) = GoogleSignInClient(context)

    /** The e-mail of the account still signed in from an earlier sign-in, or null. */
    fun lastAccountEmail(context: Context): String? = signInClient(context).lastSignedInAccount

    fun signOut(context: Context, onDone: () -> Unit) = signInClient(context).signOut(onDone)

    /** The signed-in account's e-mail from the sign-in launcher's result, or null. */
    fun accountEmail(result: ActivityResult): String? =
        if (result.resultCode == Activity.RESULT_OK) result.data?.getStringExtra(SignInStandInActivity.EXTRA_ACCOUNT) else null

    fun upload(context: Context, file: File): Boolean = DriveStandIn.upload(context, file)

    fun downloadNewest(context: Context, target: File): Boolean = DriveStandIn.downloadNewest(context, target)
}
