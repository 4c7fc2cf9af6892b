/*
 * Makes zip backups of the app's SQLite database (main file, WAL and SHM files, plus a small
 * manifest) and stores each one in a public Downloads subfolder, through MediaStore, or in
 * app-private storage, whichever works first. It can also list backups from several locations and
 * restore one over the live database. A backup checkpoints the WAL, zips into the cache directory,
 * copies the zip to a destination, records that path and deletes the cache copy. A restore
 * validates the zip, checkpoints and closes the shared database instance, extracts beside the
 * database file and then swaps the files. One shared-preferences file holds the last backup path,
 * the last auto-backup day and the last seen version code, which links daily auto backups, upgrade
 * backups and listing.
 */
package com.eltenor.app.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.eltenor.app.data.local.AppDatabase
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object BackupHelper {
    /**
     * Directory name under Downloads used both for direct file writes and as the MediaStore
     * RELATIVE_PATH, so both routes aim at the directory publicBackupDir returns.
     */
    const val PUBLIC_FOLDER = "ElteNor"
    /**
     * Passed to getDatabasePath, and also used as the zip entry name and as the base of the "-wal"
     * and "-shm" entry names.
     */
    private const val DB_NAME = "eltenor.db"
    private const val MANIFEST_NAME = "eltenor_manifest.json"

    private const val PREFS = "eltenor_backup_prefs"
    private const val KEY_LAST_PATH = "last_backup_path"
    private const val KEY_LAST_NAME = "last_backup_name"
    private const val KEY_LAST_AUTO_DAY = "last_auto_backup_day"
    private const val KEY_LAST_VERSION_CODE = "last_version_code"
    /**
     * Number of newest automatic backups pruneAutoBackups keeps. Emergency backups count as
     * automatic there, so with seven such files the two oldest are deleted.
     */
    private const val MAX_AUTO = 5

    /**
     * pathHint is short Downloads-relative text when isPublic is true, otherwise the absolute path
     * of the file.
     */
    data class BackupResult(
        val file: File,
        val isPublic: Boolean,
        val pathHint: String
    )

    /**
     * isAuto is true for the auto and emergency name prefixes; modified is lastModified in
     * milliseconds and is what lists are sorted by.
     */
    data class BackupItem(
        val file: File,
        val name: String,
        val isAuto: Boolean,
        val modified: Long
    )

    /**
     * message is user-facing text; restore proceeds only when ok is true.
     */
    data class ValidationResult(
        val ok: Boolean,
        val message: String
    )

    // ── مسیر عمومی (Downloads واقعی) ─────────────────────────────────────────

    fun publicBackupDir(): File {
        /**
         * The result of mkdirs is ignored here; callers check the directory or the target file
         * themselves.
         */
        val base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return File(base, PUBLIC_FOLDER).apply { mkdirs() }
    }

    // ── پشتیبان خودکار و دستی ────────────────────────────────────────────────

    fun backupToDownloads(context: Context): File? = backupDetailed(context)?.file

    /**
     * Manual backups get the eltenor_backup_ prefix and are never pruned, because pruneAutoBackups
     * only considers items marked isAuto.
     */
    fun backupDetailed(context: Context): BackupResult? = createBackupDetailed(context, auto = false)

    fun autoBackup(context: Context): File? {
        // Pruning runs only after a backup succeeded, so a failed attempt never deletes older
        // automatic backups.
        val result = createBackupDetailed(context, auto = true)?.also { pruneAutoBackups(context) }
        return result?.file
    }

    /** حداکثر یک پشتیبان خودکار در روز. */
    fun autoBackupIfNeeded(context: Context): File? {
        return try {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // The day key is the local calendar date formatted with Locale.US so its digits stay
            // ASCII; plain string equality means a second call on the same day returns null at
            // once.
            val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
            if (prefs.getString(KEY_LAST_AUTO_DAY, null) == today) return null
            // The day is recorded only when a file was produced, so a failed automatic backup is
            // tried again on the next call that same day.
            autoBackup(context)?.also { prefs.edit().putString(KEY_LAST_AUTO_DAY, today).apply() }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Tries destinations in order: a direct file in the public folder, a MediaStore insert on API
     * 29+, then files/backups. Returns null when the database is missing or empty, the zip came
     * out empty, or no destination took the file.
     */
    private fun createBackupDetailed(context: Context, auto: Boolean): BackupResult? {
        return try {
            // اول WAL را چک‌پوینت کن، اتصال را باز نگه دار.
            checkpointOnly(context)

            val dbFile = context.getDatabasePath(DB_NAME)
            // An absent or zero-length database yields null rather than an archive without a
            // database.
            if (!dbFile.exists() || dbFile.length() == 0L) return null

            val prefix = if (auto) "eltenor_auto_" else "eltenor_backup_"
            // The timestamp has one-second resolution; two backups of the same kind in the same
            // second get the same name, and the later copy overwrites the earlier one.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
            val fileName = "$prefix$timestamp.zip"

            // The zip is built once in cacheDir, so each destination receives a finished archive
            // instead of one that is still being written.
            val tmp = File(context.cacheDir, fileName)
            zipDatabase(dbFile, tmp)
            if (!tmp.exists() || tmp.length() == 0L) return null

            var finalFile: File? = null
            var isPublic = false

            // ذخیره مستقیم در Downloads
            try {
                val dir = publicBackupDir()
                if (dir.exists() || dir.mkdirs()) {
                    val target = File(dir, fileName)
                    // If this throws or the target comes out empty, finalFile stays null and the
                    // MediaStore route below is tried.
                    tmp.copyTo(target, overwrite = true)
                    if (target.exists() && target.length() > 0L) {
                        finalFile = target
                        isPublic = true
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Android 10+ Fallback with MediaStore
            if (finalFile == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "application/zip")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + PUBLIC_FOLDER)
                        // IS_PENDING=1 keeps the item hidden from other apps until the update
                        // below clears it, after the bytes are written.
                        put(MediaStore.MediaColumns.IS_PENDING, 1)
                    }
                    val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                    val uri = context.contentResolver.insert(collection, values)
                    if (uri != null) {
                        context.contentResolver.openOutputStream(uri)?.use { output ->
                            FileInputStream(tmp).use { input -> input.copyTo(output) }
                        }
                        values.clear()
                        values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                        context.contentResolver.update(uri, values, null, null)
                        
                        // MediaStore returns a Uri, not a File, so the same name is looked up at
                        // the path publicBackupDir resolves to; the result counts as public only
                        // if it is readable there.
                        val checkFile = File(publicBackupDir(), fileName)
                        if (checkFile.exists() && checkFile.length() > 0L) {
                            finalFile = checkFile
                            isPublic = true
                        } else {
                            // MediaStore worked but file not visible through the file path
                            // Fallback to internal but still technically "saved"
                            val internal = File(internalBackupDir(context), fileName)
                            tmp.copyTo(internal, overwrite = true)
                            finalFile = internal
                            isPublic = false
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Final Fallback
            if (finalFile == null) {
                // Reached when the direct copy failed and either the API level is below 29 or the
                // MediaStore step threw or returned no Uri.
                try {
                    val internal = File(internalBackupDir(context), fileName)
                    tmp.copyTo(internal, overwrite = true)
                    finalFile = internal
                    isPublic = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val result = finalFile
            if (result != null) {
                // The stored path lets listAllBackups find this file even when no directory scan
                // picks it up.
                saveLastPath(context, result)
                try {
                    // tmp lives in cacheDir, which is never a destination, so the cache copy is
                    // removed once a destination holds the backup.
                    if (result.absolutePath != tmp.absolutePath) tmp.delete()
                } catch (_: Exception) {}
                // For example, a public file eltenor_auto_<timestamp>.zip gives the hint
                // "Downloads/<folder>/eltenor_auto_<timestamp>.zip"; a private one gives its full
                // path under filesDir.
                val hint = if (isPublic) "Downloads/$PUBLIC_FOLDER/${result.name}" else result.absolutePath
                BackupResult(result, isPublic, hint)
            } else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun pruneAutoBackups(context: Context) {
        try {
            // همه مسیرها
            val all = listAllBackups(context).filter { it.isAuto }.sortedByDescending { it.modified }
            // The list is sorted newest first, and drop keeps the first MAX_AUTO. Each delete is
            // wrapped on its own, so one failure doesn't stop the rest.
            all.drop(MAX_AUTO).forEach { runCatching { it.file.delete() } }
        } catch (_: Exception) {
        }
    }

    // ── فهرست پشتیبان‌ها ──────────────────────────────────────────────────────

    fun listAllBackups(context: Context): List<BackupItem> {
        // Keyed by file name, so a backup seen in several locations appears once; insertion order
        // is irrelevant because the result is re-sorted.
        val out = linkedMapOf<String, File>()

        // 1. از مسیر عمومی Downloads
        runCatching { addAll(out, publicBackupDir()) }
        // The Downloads root is also scanned, which picks up backup-named zips saved there
        // directly.
        runCatching { addAll(out, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)) }

        // 2. مسیر داخلی و خارجی
        runCatching { addAll(out, internalBackupDir(context)) }
        runCatching { addAll(out, externalAppBackupDir(context)) }

        // 3. آخرین مسیر رکوردشده
        runCatching {
            val p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val lp = p.getString(KEY_LAST_PATH, null)
            if (lp != null) {
                val f = File(lp)
                // Unlike addAll, this replaces any scanned file of the same name regardless of
                // modification time.
                if (f.exists()) out[f.name] = f
            }
        }

        // 4. جستجوی MediaStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runCatching {
                val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_MODIFIED)
                val selection = "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?"
                // In SQL LIKE an underscore matches any single character, so this pattern matches
                // "eltenor" followed by any character and then anything; the .zip suffix is
                // checked below.
                val selectionArgs = arrayOf("eltenor_%")
                val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                
                context.contentResolver.query(collection, projection, selection, selectionArgs, null)?.use { cursor ->
                    val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                    while (cursor.moveToNext()) {
                        val name = cursor.getString(nameColumn)
                        if (name != null && name.endsWith(".zip")) {
                            // Only rows whose name resolves to an existing file under
                            // publicBackupDir are added; other MediaStore rows are skipped.
                            val f = File(publicBackupDir(), name)
                            if (f.exists()) out[name] = f
                        }
                    }
                }
            }
        }

        return out.values
            .map {
                val name = it.name
                // Emergency backups are marked automatic here, which puts them under
                // pruneAutoBackups' limit.
                val auto = name.startsWith("eltenor_auto_") || name.startsWith("eltenor_emergency_")
                BackupItem(it, name, auto, it.lastModified())
            }
            .sortedByDescending { it.modified }
    }

    private fun addAll(out: MutableMap<String, File>, dir: File?) {
        if (dir == null || !dir.exists()) return
        dir.listFiles()?.forEach {
            if (it.isFile && it.name.endsWith(".zip") &&
                (it.name.startsWith("eltenor_backup_") ||
                        it.name.startsWith("eltenor_auto_") ||
                        it.name.startsWith("eltenor_emergency_"))
            ) {
                val prev = out[it.name]
                // For duplicate names the newer lastModified wins; on a tie, the directory scanned
                // later wins.
                if (prev == null || it.lastModified() >= prev.lastModified()) out[it.name] = it
            }
        }
    }

    /**
     * The newest file by lastModified across all locations, whatever its kind.
     */
    fun findLatestBackup(context: Context): File? = listAllBackups(context).firstOrNull()?.file

    // ── بازیابی ───────────────────────────────────────────────────────────────

    fun restoreFromFile(context: Context, zip: File): Boolean {
        return try {
            if (!zip.exists()) return false
            val validation = validateBackupFile(zip)
            // Validation runs before the database is closed, so an invalid file leaves the open
            // instance untouched.
            if (!validation.ok) return false

            // بستن دیتابیس قبل از جایگزینی فایل
            checkpointAndClose(context)

            // The parent directory is created in case no database directory exists yet.
            val dbFile = context.getDatabasePath(DB_NAME)
            dbFile.parentFile?.mkdirs()
            // The backup is extracted beside the database first; the current files are replaced
            // only once that has succeeded, so a failed extraction leaves them as they were.
            val newDb = File(dbFile.path + ".restore")
            val newWal = File(dbFile.path + ".restore-wal")
            // Clears any leftover from an earlier attempt, so an old extracted WAL is never paired
            // with a newly extracted database.
            newWal.delete()

            ZipInputStream(FileInputStream(zip)).use { zin ->
                var entry = zin.nextEntry
                while (entry != null) {
                    // Directory parts of entry names are dropped, and output goes only to newDb or
                    // newWal, so paths inside the zip never choose where files are written.
                    val name = entry.name.substringAfterLast('/')
                    // Every .db entry is written to newDb, so when there are several, the last one
                    // wins. The -shm entry is skipped, since SQLite rebuilds its shared-memory
                    // index on open.
                    if (name == DB_NAME || name.endsWith(".db")) {
                        newDb.outputStream().use { out -> zin.copyTo(out) }
                    } else if (name == "$DB_NAME-wal") {
                        // The backup's WAL holds what was written after the last checkpoint.
                        newWal.outputStream().use { out -> zin.copyTo(out) }
                    }
                    zin.closeEntry()
                    entry = zin.nextEntry
                }
            }

            // پاک‌کردن WAL/SHM قدیمی
            File(dbFile.path + "-wal").delete()
            // The old -wal and -shm belong to the previous database file and must be removed
            // before the swap, or SQLite would apply them to the restored file.
            File(dbFile.path + "-shm").delete()
            dbFile.delete()
            newDb.renameTo(dbFile)
            // The backup's WAL becomes the live WAL, so SQLite replays it into the restored
            // database when the database is next opened.
            if (newWal.exists()) newWal.renameTo(File(dbFile.path + "-wal"))
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Deletes a partial extraction so it is not mistaken for a finished one by a later
            // restore.
            File(context.getDatabasePath(DB_NAME).path + ".restore").delete()
            // تلاش برای بازگرداندن instance که close شده
            try { AppDatabase.getInstance(context) } catch (_: Exception) {}
            false
        }
    }

    fun backupToUri(context: Context, uri: Uri): Boolean {
        return try {
            // Makes an ordinary manual backup first, stored and recorded like any other, then
            // streams its bytes to the Uri. Returns false if no output stream could be opened.
            val src = backupDetailed(context)?.file ?: return false
            context.contentResolver.openOutputStream(uri)?.use { out ->
                src.inputStream().use { it.copyTo(out) }
                true
            } ?: false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun restoreFromUri(context: Context, uri: Uri): Boolean {
        return try {
            // The millisecond timestamp keeps each pick separate; copying to a plain file lets
            // validation and ZipInputStream read it like any other backup.
            val tmp = File(context.cacheDir, "restore_pick_${System.currentTimeMillis()}.zip")
            context.contentResolver.openInputStream(uri)?.use { input ->
                tmp.outputStream().use { out -> input.copyTo(out) }
            } ?: return false
            // restoreFromFile validates again. Checking here lets a rejected pick be deleted
            // before anything touches the database.
            if (!validateBackupFile(tmp).ok) {
                tmp.delete()
                return false
            }
            val ok = restoreFromFile(context, tmp)
            tmp.delete()
            ok
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun restoreLatestFromDownloads(context: Context): Boolean {
        // Picks the newest backup of any kind from every location scanned by listAllBackups, not
        // only Downloads.
        val latest = findLatestBackup(context) ?: return false
        return restoreFromFile(context, latest)
    }

    /**
     * FileProvider resolves this only for files under paths configured for the
     * packageName.fileprovider authority; any other file makes it throw.
     */
    fun getUriForFile(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    /**
     * اگر نسخهٔ برنامه ارتقاء یافته باشد، یک پشتیبان اورژانس از دیتابیس می‌گیرد.
     * نسخهٔ نامعتبر (صفر یا ناشناخته) = بدون اورژانس.
     */
    fun emergencyBackupOnUpgrade(context: Context): File? {
        try {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            // -1 means no version has been recorded yet, as on a first run.
            val lastVer = prefs.getInt(KEY_LAST_VERSION_CODE, -1)
            val currentVer = try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                // From API 28 the code is read as a Long and narrowed to Int; older levels use the
                // deprecated Int field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt()
                else @Suppress("DEPRECATION") info.versionCode
            } catch (_: Exception) { -1 }

            // اگر نسخه قابل اعتماد نباشه، اورژانس نمی‌گیریم
            if (currentVer <= 0) return null
            // An unchanged version returns at once, and the stored version is not rewritten.
            if (lastVer == currentVer) return null

            // فقط اگر واقعاً نسخهٔ جدیدی هست و قبلی ثبت شده بود
            val dbFile = context.getDatabasePath(DB_NAME)
            // A first run (lastVer -1) or a downgrade records the version but makes no backup. For
            // example, lastVer 12 and currentVer 13 with a non-empty database gives
            // eltenor_emergency_v12_to_v13_<timestamp>.zip.
            val isUpgrade = lastVer > 0 && currentVer > lastVer && dbFile.exists() && dbFile.length() > 0L

            var emergencyFile: File? = null
            if (isUpgrade) {
                val ts = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                val name = "eltenor_emergency_v${lastVer}_to_v${currentVer}_$ts.zip"
                // اول در Downloads عمومی
                try {
                    val dir = publicBackupDir()
                    emergencyFile = File(dir, name)
                    // The database is zipped as it stands, without a checkpoint, so unflushed
                    // changes travel in the separate -wal entry.
                    zipDatabase(dbFile, emergencyFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // fallback داخلی
                    emergencyFile = File(internalBackupDir(context), name)
                    try {
                        zipDatabase(dbFile, emergencyFile)
                    } catch (_: Exception) {
                        emergencyFile = null
                    }
                }
                // همزمان در MediaStore هم تلاش
                val created = emergencyFile
                // On API 29+ a second copy also goes through MediaStore, besides the file already
                // written; any failure there is ignored.
                if (created != null && created.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        val values = ContentValues().apply {
                            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                            put(MediaStore.MediaColumns.MIME_TYPE, "application/zip")
                            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/" + PUBLIC_FOLDER)
                            put(MediaStore.MediaColumns.IS_PENDING, 1)
                        }
                        val collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                        val uri = context.contentResolver.insert(collection, values)
                        if (uri != null) {
                            context.contentResolver.openOutputStream(uri)?.use { output ->
                                created.inputStream().use { input -> input.copyTo(output) }
                            }
                            values.clear()
                            values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                            context.contentResolver.update(uri, values, null, null)
                        }
                    } catch (_: Exception) {}
                }
            }
            // The version is recorded whether or not the backup succeeded, so a failed emergency
            // backup is not retried for this version.
            prefs.edit().putInt(KEY_LAST_VERSION_CODE, currentVer).apply()
            return emergencyFile
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    // ── داخلی ─────────────────────────────────────────────────────────────────

    fun internalBackupDir(context: Context): File =
        File(context.filesDir, "backups").apply { mkdirs() }

    /**
     * Only listAllBackups scans this directory; createBackupDetailed never writes to it.
     */
    fun externalAppBackupDir(context: Context): File? {
        return try {
            File(context.getExternalFilesDir(null), "backups").apply { mkdirs() }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * listAllBackups reads the stored absolute path back to find the most recent backup.
     */
    private fun saveLastPath(context: Context, file: File) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString(KEY_LAST_PATH, file.absolutePath)
            .putString(KEY_LAST_NAME, file.name)
            .apply()
    }

    /** فقط چک‌پوینت WAL؛ بدون بستن دیتابیس. */
    private fun checkpointOnly(context: Context) {
        try {
            val db = AppDatabase.getInstance(context)
            // A FULL checkpoint copies WAL frames into the main file so the zipped .db is current;
            // the connection stays open so the app keeps working, and the returned cursor is
            // closed at once.
            db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close()
        } catch (_: Exception) {}
    }

    /** چک‌پوینت + بستن instance (برای restore). */
    private fun checkpointAndClose(context: Context) {
        try {
            val db = AppDatabase.getInstance(context)
            db.openHelper.writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close()
        } catch (_: Exception) {}
        // The instance is closed even if the checkpoint failed, so the files can be replaced; a
        // later getInstance opens it again.
        try { AppDatabase.closeInstance() } catch (_: Exception) {}
    }

    private fun zipDatabase(dbFile: File, zipFile: File) {
        ZipOutputStream(FileOutputStream(zipFile)).use { zout ->
            // manifest برای اعتبارسنجی فایل هنگام بازیابی
            zout.putNextEntry(ZipEntry(MANIFEST_NAME))
            // Validation only checks that this text contains the app and package strings; the
            // format field is not read.
            zout.write("""{"app":"ElteNor","package":"com.eltenor.app","format":1}""".toByteArray(Charsets.UTF_8))
            zout.closeEntry()

            addFileEntry(zout, dbFile, DB_NAME)
            // The WAL and SHM entries are added only when those files exist.
            addFileEntry(zout, File(dbFile.path + "-wal"), "$DB_NAME-wal")
            addFileEntry(zout, File(dbFile.path + "-shm"), "$DB_NAME-shm")
        }
    }

    private fun addFileEntry(zout: ZipOutputStream, file: File, name: String) {
        if (!file.exists()) return
        zout.putNextEntry(ZipEntry(name))
        file.inputStream().use { it.copyTo(zout) }
        zout.closeEntry()
    }

    fun validateBackupFile(zip: File): ValidationResult {
        // Anything under 64 bytes is rejected before the zip is opened.
        if (!zip.exists() || zip.length() < 64L) {
            return ValidationResult(false, "فایل وجود ندارد یا خالی است.")
        }
        if (!zip.name.lowercase(Locale.ROOT).endsWith(".zip")) {
            return ValidationResult(false, "فایل باید با پسوند zip باشد.")
        }

        var sawDb = false
        var sawManifest = false
        var manifestOk = false
        var sqliteMagic = false

        try {
            ZipInputStream(FileInputStream(zip)).use { zin ->
                var entry = zin.nextEntry
                while (entry != null) {
                    // Lower-casing makes matching of the manifest and database names
                    // case-insensitive.
                    val entryName = entry.name.substringAfterLast('/').lowercase(Locale.ROOT)
                    when {
                        entryName == MANIFEST_NAME.lowercase(Locale.ROOT) -> {
                            sawManifest = true
                            // readBytes reads only to the end of the current entry, not the whole
                            // archive.
                            val content = zin.readBytes().toString(Charsets.UTF_8)
                            if (content.contains("ElteNor") && content.contains("com.eltenor.app")) {
                                manifestOk = true
                            }
                        }
                        entryName == DB_NAME.lowercase(Locale.ROOT) || entryName.endsWith(".db") -> {
                            sawDb = true
                            val buf = ByteArray(16)
                            // One read of up to 16 bytes; the first 15 are compared with the
                            // SQLite signature text "SQLite format 3".
                            val read = zin.read(buf)
                            if (read >= 15) {
                                val header = buf.decodeToString(0, 15)
                                if (header.startsWith("SQLite format 3")) sqliteMagic = true
                            }
                        }
                    }
                    zin.closeEntry()
                    entry = zin.nextEntry
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return ValidationResult(false, "خواندن فایل ممکن نشد. فایل خراب یا نامعتبر است.")
        }

        // A manifest that is present but foreign fails before the database checks; an archive with
        // no manifest still passes if it holds a valid database.
        if (sawManifest && !manifestOk) {
            return ValidationResult(false, "این فایل بک‌آپ دبیریار نیست و قابل بازیابی نمی‌باشد.")
        }
        if (!sawDb) {
            return ValidationResult(false, "داخل فایل، دیتابیس دبیریار یافت نشد. این فایل مناسب این برنامه نیست.")
        }
        if (!sqliteMagic) {
            return ValidationResult(false, "فایل دیتابیس داخل زیپ معتبر نیست. بازیابی انجام نشد.")
        }
        if (sawManifest && manifestOk) {
            return ValidationResult(true, "بک‌آپ معتبر دبیریار")
        }
        // بک‌آپ بدون manifest
        return ValidationResult(true, "بک‌آپ معتبر (نسخه قدیمی)")
    }
}
