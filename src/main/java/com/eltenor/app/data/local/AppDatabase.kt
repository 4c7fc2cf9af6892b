/*
 * Defines the app's Room database: the entity list and schema version 13, one DAO accessor per
 * table group, and a single shared instance built by getInstance. That instance registers
 * migration steps from 6 to 13, which Room runs in order, so an older file is upgraded one version
 * at a time. Every step adds tables or columns through helpers that swallow SQL errors, so a
 * change that is already in place does not stop the upgrade. Callbacks seed default settings on
 * first creation and add any missing weekday rows on every open, both on background coroutines
 * that read the stored instance. closeInstance closes and clears that instance, so the next
 * getInstance call builds and opens a fresh one.
 */
package com.eltenor.app.data.local

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.eltenor.app.data.local.dao.AttendanceDao
import com.eltenor.app.data.local.dao.ClassDao
import com.eltenor.app.data.local.dao.ClassNoteDao
import com.eltenor.app.data.local.dao.FlexibleAttendanceDao
import com.eltenor.app.data.local.dao.FlexibleDayDao
import com.eltenor.app.data.local.dao.FlexibleStudentDao
import com.eltenor.app.data.local.dao.FreeAttendanceDao
import com.eltenor.app.data.local.dao.FreeClassDao
import com.eltenor.app.data.local.dao.FreeClassNoteDao
import com.eltenor.app.data.local.dao.FreeStudentDao
import com.eltenor.app.data.local.dao.NoteDao
import com.eltenor.app.data.local.dao.NoteFolderDao
import com.eltenor.app.data.local.dao.ReminderDao
import com.eltenor.app.data.local.dao.SettingDao
import com.eltenor.app.data.local.dao.StudentDao
import com.eltenor.app.data.local.dao.TimeSlotDao
import com.eltenor.app.data.local.dao.WeeklyEntryDao
import com.eltenor.app.data.local.dao.WeeklyHourDao
import com.eltenor.app.data.local.entity.AttendanceEntity
import com.eltenor.app.data.local.entity.ClassEntity
import com.eltenor.app.data.local.entity.ClassNoteEntity
import com.eltenor.app.data.local.entity.FlexibleAttendanceEntity
import com.eltenor.app.data.local.entity.FlexibleDayEntity
import com.eltenor.app.data.local.entity.FlexibleStudentEntity
import com.eltenor.app.data.local.entity.FreeAttendanceEntity
import com.eltenor.app.data.local.entity.FreeClassEntity
import com.eltenor.app.data.local.entity.FreeClassNoteEntity
import com.eltenor.app.data.local.entity.FreeStudentEntity
import com.eltenor.app.data.local.entity.NoteEntity
import com.eltenor.app.data.local.entity.NoteFolderEntity
import com.eltenor.app.data.local.entity.ReminderEntity
import com.eltenor.app.data.local.entity.SettingEntity
import com.eltenor.app.data.local.entity.StudentEntity
import com.eltenor.app.data.local.entity.TimeSlotEntity
import com.eltenor.app.data.local.entity.WeeklyEntryEntity
import com.eltenor.app.data.local.entity.WeeklyHourEntity
import com.eltenor.app.utils.PersianUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The version must equal the highest migration endpoint, 13. Room throws at open when a file's
 * version has no migration path, for example a version 5 database, because no destructive fallback
 * is configured. With exportSchema false, no schema JSON is written at build time.
 */
@Database(
    entities = [
        SettingEntity::class,
        AttendanceEntity::class,
        ClassEntity::class,
        StudentEntity::class,
        ClassNoteEntity::class,
        ReminderEntity::class,
        TimeSlotEntity::class,
        FlexibleDayEntity::class,
        FlexibleStudentEntity::class,
        FlexibleAttendanceEntity::class,
        FreeClassEntity::class,
        FreeStudentEntity::class,
        FreeAttendanceEntity::class,
        FreeClassNoteEntity::class,
        WeeklyHourEntity::class,
        WeeklyEntryEntity::class,
        NoteEntity::class,
        NoteFolderEntity::class
    ],
    version = 13,
    exportSchema = false
)
/**
 * Room generates the concrete subclass, and each abstract accessor below returns the generated DAO
 * for its tables.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun settingDao(): SettingDao
    abstract fun attendanceDao(): AttendanceDao
    abstract fun classDao(): ClassDao
    abstract fun studentDao(): StudentDao
    abstract fun timeSlotDao(): TimeSlotDao
    abstract fun classNoteDao(): ClassNoteDao
    abstract fun reminderDao(): ReminderDao
    abstract fun flexibleDayDao(): FlexibleDayDao
    abstract fun flexibleStudentDao(): FlexibleStudentDao
    abstract fun flexibleAttendanceDao(): FlexibleAttendanceDao
    abstract fun freeClassDao(): FreeClassDao
    abstract fun freeStudentDao(): FreeStudentDao
    abstract fun freeAttendanceDao(): FreeAttendanceDao
    abstract fun freeClassNoteDao(): FreeClassNoteDao
    abstract fun weeklyHourDao(): WeeklyHourDao
    abstract fun weeklyEntryDao(): WeeklyEntryDao
    abstract fun noteDao(): NoteDao
    abstract fun noteFolderDao(): NoteFolderDao

    companion object {
        /**
         * Volatile makes a value written inside the synchronized block visible to threads that
         * read INSTANCE on getInstance's lock-free path.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Migration from version 6 to version 7.
         * Adds new columns without dropping user data.
         * Uses safe ALTER TABLE statements so it works whether or not the column
         * already exists.
         */
        val MIGRATION_6_7 = object : Migration(6, 7) {
            // SQLite accepts ADD COLUMN with NOT NULL only when a DEFAULT is given, and existing
            // rows take that default. For example, an old reminder row ends up with scope 'term'
            // and an empty className.
            override fun migrate(db: SupportSQLiteDatabase) {
                // Any exception is caught here, not only the duplicate-column error, and the
                // remaining statements still run.
                fun safeAddColumn(table: String, column: String, typeDef: String) {
                    try {
                        db.execSQL("ALTER TABLE $table ADD COLUMN $column $typeDef")
                    } catch (_: Exception) { /* column already exists */ }
                }
                safeAddColumn("reminders", "scope", "TEXT NOT NULL DEFAULT 'term'")
                safeAddColumn("reminders", "className", "TEXT NOT NULL DEFAULT ''")
                // Class schedule columns
                safeAddColumn("classes", "startDate", "TEXT NOT NULL DEFAULT ''")
                safeAddColumn("classes", "classDays", "TEXT NOT NULL DEFAULT 'all'")
            }
        }

        /**
         * Migration from version 7 to version 8.
         * Adds ClassEntity scheduling fields and creates weekly grid/free class tables.
         */
        val MIGRATION_7_8 = object : Migration(7, 8) {
            // The startDate and classDays columns from the 6→7 step are added again here. On a
            // database that already has them, the duplicate ADD COLUMN fails and is swallowed, so
            // both paths end with the same classes schema.
            override fun migrate(db: SupportSQLiteDatabase) {
                fun safeAddColumn(table: String, column: String, typeDef: String) {
                    try {
                        db.execSQL("ALTER TABLE $table ADD COLUMN $column $typeDef")
                    } catch (_: Exception) { /* column already exists */ }
                }
                // Paired with CREATE ... IF NOT EXISTS, this lets the step run against a file
                // where some of these tables already exist.
                fun safeExec(sql: String) {
                    try { db.execSQL(sql) } catch (_: Exception) { /* failures are ignored */ }
                }

                // ClassEntity new columns
                safeAddColumn("classes", "startDate", "TEXT NOT NULL DEFAULT ''")
                safeAddColumn("classes", "classDays", "TEXT NOT NULL DEFAULT 'all'")

                // Free classes
                safeExec("""
                    CREATE TABLE IF NOT EXISTS free_classes (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        dayOfWeek TEXT NOT NULL,
                        name TEXT NOT NULL,
                        notes TEXT NOT NULL DEFAULT '',
                        creationDate TEXT NOT NULL DEFAULT '',
                        isArchived INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                // free_classes is created first because this table's foreign key refers to it.
                // When foreign-key enforcement is on, deleting a class row also deletes its
                // students.
                safeExec("""
                    CREATE TABLE IF NOT EXISTS free_students (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        classId INTEGER NOT NULL,
                        name TEXT NOT NULL,
                        fee TEXT NOT NULL DEFAULT '',
                        notes TEXT NOT NULL DEFAULT '',
                        feePaid INTEGER NOT NULL DEFAULT 0,
                        isArchived INTEGER NOT NULL DEFAULT 0,
                        FOREIGN KEY(classId) REFERENCES free_classes(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                // Room checks each migrated table against its entity after migrations finish,
                // including columns, nullability, foreign keys and index names. This DDL therefore
                // has to match FreeStudentEntity exactly, or opening fails.
                safeExec("CREATE INDEX IF NOT EXISTS index_free_students_classId ON free_students(classId)")
                // Attendance rows refer to free_students, so removing a student, directly or by
                // the class cascade, removes that student's attendance rows as well.
                safeExec("""
                    CREATE TABLE IF NOT EXISTS free_attendance (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        studentId INTEGER NOT NULL,
                        date TEXT NOT NULL,
                        present INTEGER NOT NULL DEFAULT 0,
                        FOREIGN KEY(studentId) REFERENCES free_students(id) ON DELETE CASCADE
                    )
                """.trimIndent())
                safeExec("CREATE INDEX IF NOT EXISTS index_free_attendance_studentId ON free_attendance(studentId)")
                // Notes hang off free_classes directly, so they go with their class on a cascade
                // delete.
                safeExec("""
                    CREATE TABLE IF NOT EXISTS free_class_notes (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        classId INTEGER NOT NULL,
                        title TEXT NOT NULL,
                        text TEXT NOT NULL,
                        date TEXT NOT NULL,
                        FOREIGN KEY(classId) REFERENCES free_classes(id) ON DELETE CASCADE
                    )
                """.trimIndent())

                // Weekly grid
                safeExec("""
                    CREATE TABLE IF NOT EXISTS weekly_hours (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        label TEXT NOT NULL,
                        sortOrder INTEGER NOT NULL DEFAULT 0
                    )
                """.trimIndent())
                // Each entry places text in one cell of the weekly grid, a dayOfWeek paired with
                // an hourId. Deleting an hour row cascades to every entry in that row.
                safeExec("""
                    CREATE TABLE IF NOT EXISTS weekly_entries (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        dayOfWeek TEXT NOT NULL,
                        hourId INTEGER NOT NULL,
                        text TEXT NOT NULL DEFAULT '',
                        FOREIGN KEY(hourId) REFERENCES weekly_hours(id) ON DELETE CASCADE
                    )
                """.trimIndent())
            }
        }

        /**
         * Migration from version 8 to version 9.
         * Adds ClassEntity.keepPastActive.
         */
        val MIGRATION_8_9 = object : Migration(8, 9) {
            // Existing classes get keepPastActive 0, so after the upgrade they behave as if the
            // flag were false.
            override fun migrate(db: SupportSQLiteDatabase) {
                fun safeAddColumn(table: String, column: String, typeDef: String) {
                    try {
                        db.execSQL("ALTER TABLE $table ADD COLUMN $column $typeDef")
                    } catch (_: Exception) { /* column already exists */ }
                }
                safeAddColumn("classes", "keepPastActive", "INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Migration from version 9 to version 10.
         * Adds StudentEntity.isArchived.
         */
        val MIGRATION_9_10 = object : Migration(9, 10) {
            // Default 0 leaves every existing student unarchived.
            override fun migrate(db: SupportSQLiteDatabase) {
                fun safeAddColumn(table: String, column: String, typeDef: String) {
                    try {
                        db.execSQL("ALTER TABLE $table ADD COLUMN $column $typeDef")
                    } catch (_: Exception) { /* column already exists */ }
                }
                safeAddColumn("students", "isArchived", "INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Migration from version 10 to version 11.
         * Adds a `phone` column to both student tables; existing rows get a
         * blank default.
         */
        val MIGRATION_10_11 = object : Migration(10, 11) {
            // The same column goes into both student tables so the two student entities stay
            // symmetric. free_students exists from the 7→8 step, which always runs before this
            // one.
            override fun migrate(db: SupportSQLiteDatabase) {
                fun safeAddColumn(table: String, column: String, typeDef: String) {
                    try {
                        db.execSQL("ALTER TABLE $table ADD COLUMN $column $typeDef")
                    } catch (_: Exception) { /* column already exists */ }
                }
                // Existing students get an empty phone string, never null.
                safeAddColumn("students", "phone", "TEXT NOT NULL DEFAULT ''")
                safeAddColumn("free_students", "phone", "TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * Migration from version 11 to version 12.
         * Adds a `note_folders` table and the columns `notes` needs for
         * folders, background, and handwriting.
         */
        val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                fun safeExec(sql: String) {
                    try { db.execSQL(sql) } catch (_: Exception) { /* failures are ignored */ }
                }
                fun safeAddColumn(table: String, column: String, typeDef: String) {
                    try {
                        db.execSQL("ALTER TABLE $table ADD COLUMN $column $typeDef")
                    } catch (_: Exception) { /* column already exists */ }
                }

                // The folder table is created before the notes columns that point at it.
                safeExec("""
                    CREATE TABLE IF NOT EXISTS note_folders (
                        id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        name TEXT NOT NULL,
                        color TEXT NOT NULL DEFAULT '#5C6BC0',
                        createdAt TEXT NOT NULL DEFAULT ''
                    )
                """.trimIndent())

                // Existing notes get folderId 0. AUTOINCREMENT ids start at 1, so 0 matches no
                // folder row.
                safeAddColumn("notes", "folderId", "INTEGER NOT NULL DEFAULT 0")
                // Colors are stored as hex text, so existing notes default to a white background,
                // and new folders default to the color given in the table above.
                safeAddColumn("notes", "bgColor", "TEXT NOT NULL DEFAULT '#FFFFFF'")
                safeAddColumn("notes", "bgImage", "TEXT NOT NULL DEFAULT ''")
                // Existing notes become typed notes with an empty drawPath.
                safeAddColumn("notes", "inputMode", "TEXT NOT NULL DEFAULT 'type'")
                safeAddColumn("notes", "drawPath", "TEXT NOT NULL DEFAULT ''")
            }
        }

        /**
         * Migration from version 12 to version 13.
         * Adds an archive flag to notes and note folders.
         */
        val MIGRATION_12_13 = object : Migration(12, 13) {
            // This step depends on note_folders from the 11→12 step. Room's in-order chaining
            // guarantees that table exists before this runs, including for a database that started
            // at version 6.
            override fun migrate(db: SupportSQLiteDatabase) {
                fun safeAddColumn(table: String, column: String, typeDef: String) {
                    try {
                        db.execSQL("ALTER TABLE $table ADD COLUMN $column $typeDef")
                    } catch (_: Exception) { /* column already exists */ }
                }
                // Default 0 leaves every existing note and folder unarchived.
                safeAddColumn("notes", "isArchived", "INTEGER NOT NULL DEFAULT 0")
                safeAddColumn("note_folders", "isArchived", "INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Get the singleton database instance.
         */
        fun getInstance(context: Context): AppDatabase {
            // After the first build, callers return through the lock-free read. A call that sees
            // null takes the lock on the companion object, reads again (another call may have
            // built it meanwhile) and otherwise builds the database there.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // The application context is used so the database never holds a reference to a
                // shorter-lived component such as an Activity.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "eltenor.db"
                )
                .addMigrations(
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                    MIGRATION_10_11,
                    MIGRATION_11_12,
                    MIGRATION_12_13
                )
                    .addCallback(object : RoomDatabase.Callback() {
                    // Runs only when the database file is created from scratch, not after an
                    // upgrade through the migrations.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // Database was just created — seed default settings and flexible days
                        CoroutineScope(Dispatchers.IO).launch {
                            val database = INSTANCE ?: return@launch
                            val settingDao = database.settingDao()
                            // Every setting is stored as a string, including "false" for
                            // onboarding_done and "4" for fantasy_image, so readers of these keys
                            // must parse the text.
                            val defaultSettings = mapOf(
                                "display_mode" to "color",
                                "selected_color" to "#4CAF50",
                                "gradient_style" to "Random Splash",
                                "theme" to "blue",
                                "calendar_shape" to "circle",
                                "calendar_type" to "shamsi",
                                "mark_style" to "fantasy",
                                "cell_size" to "small",
                                "fantasy_mode" to "fixed",
                                "fantasy_image" to "4",
                                "onboarding_done" to "false"
                            )
                            // One row is inserted per key. What happens when a key already exists
                            // depends on SettingDao.insert.
                            for ((key, value) in defaultSettings) {
                                settingDao.insert(SettingEntity(key, value))
                            }

                            // Seed flexible-mode days
                            ensureFlexibleDays(database)
                        }
                    }

                    // Runs on every open, including the first open right after onCreate and each
                    // reopen after closeInstance. That makes the weekday check a repair step as
                    // well as a seed.
                    override fun onOpen(db: SupportSQLiteDatabase) {
                        super.onOpen(db)
                        // Called every time the database is opened;
                        // ensure day placeholder rows exist.
                        CoroutineScope(Dispatchers.IO).launch {
                            // A null INSTANCE, such as right after closeInstance, skips the check
                            // for this open.
                            val database = INSTANCE ?: return@launch
                            ensureFlexibleDays(database)
                        }
                    }
                })
                .build()
                // The instance is stored only after build returns, which is why the callbacks read
                // INSTANCE inside their coroutines instead of capturing it.
                INSTANCE = instance
                instance
            }
        }

        /**
         * Close and clear the singleton instance.
         */
        fun closeInstance() {
            // This uses the same lock as getInstance, so a close cannot interleave with the block
            // that builds and stores an instance.
            synchronized(this) {
                try {
                    // A failure while closing is ignored, and INSTANCE is cleared anyway, so the
                    // next getInstance call always builds a fresh instance.
                    INSTANCE?.close()
                } catch (_: Exception) { }
                INSTANCE = null
            }
        }

        /**
         * Ensure flexible_days table has a row for every day of the week.
         * Only inserts days that don't yet exist — never overwrites user data.
         */
        // The first open runs onCreate's seed and onOpen's check at once: the lock keeps them from
        // both inserting the same weekday.
        private val flexibleDaysLock = Mutex()

        private suspend fun ensureFlexibleDays(database: AppDatabase) = flexibleDaysLock.withLock {
            // The check then insert runs per day, so a pass only adds rows and never changes an
            // existing one.
            val dao = database.flexibleDayDao()
            // Today's date is read once, so every row inserted in one pass gets the same
            // createdAt.
            val today = PersianUtils.todayGregorian()
            // If only one weekday already has a row, the remaining days are inserted as working
            // days created today. Once every day has a row, later passes insert
            // nothing.
            for (dow in PersianUtils.daysOfWeek) {
                val existing = dao.getByDayOfWeek(dow)
                if (existing == null) {
                    dao.insert(FlexibleDayEntity(dayOfWeek = dow, isEnabled = true, createdAt = today))
                }
            }
        }
    }
}
