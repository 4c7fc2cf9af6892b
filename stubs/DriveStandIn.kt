/*
 * STAND-IN for Google Drive, which cannot be had here (see the README): "uploaded" files are kept
 * in the app's local folder files/drive_stand_in, and a download takes back the newest of them
 * (backup names carry their time, so the newest sorts last).
 */
package com.eltenor.app.stubs

import android.content.Context
import java.io.File

object DriveStandIn {
    private fun folder(context: Context) = File(context.filesDir, "drive_stand_in").apply { mkdirs() }

    fun upload(context: Context, file: File): Boolean = file.copyTo(File(folder(context), file.name), overwrite = true).exists()

    fun downloadNewest(context: Context, target: File): Boolean {
        val newest = folder(context).listFiles()?.maxByOrNull { it.name } ?: return false
        return newest.copyTo(target, overwrite = true).exists()
    }
}
