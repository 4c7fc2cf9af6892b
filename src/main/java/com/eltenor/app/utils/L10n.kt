/*
 * Maps label keys to display text in two languages, Persian and English, for alert, settings and
 * backup screens. Two private immutable maps hold the same key set, and the single lookup function
 * picks one table by language code. Nothing is mutable and no call order is required, so lookups
 * can come from any screen at any time.
 */
package com.eltenor.app.utils

/**
 * Minimal Persian/English string table for the app-owned labels (alerts,
 * settings, backup).
 */
object L10n {

    /**
     * Persian table, used for every language code except exactly "en", so "EN", "fr" or an empty
     * string all get Persian text. Keys must match the English table one to one: a key added only
     * here shows its raw key name to English users, for example t("new_key", "en") returns
     * "new_key". Values mix right-to-left text with zero-width non-joiners inside words. The
     * arrows in backup_hint are part of the displayed sentence and separate its steps.
     */
    private val fa = mapOf(
        "settings" to "تنظیمات",
        "themes" to "تم‌ها",
        "calendar_type" to "نوع تقویم",
        "shamsi" to "شمسی",
        "miladi" to "میلادی",
        "language" to "زبان برنامه",
        "shape" to "شکل دکمه حضور",
        "circle" to "دایره",
        "rounded" to "مربع گرد",
        "square" to "مربع",
        "heart" to "قلب",
        "mark_style" to "حالت علامت حضور",
        "check" to "تیک ساده",
        "solid_color" to "رنگی تک‌رنگ",
        "gradient" to "گرادیانت",
        "image" to "تصویر",
        "check_color" to "رنگ تیک",
        "pick_color" to "انتخاب رنگ",
        "gradient_style" to "استایل گرادیانت",
        "random_images" to "تصادفی از همه تصاویر",
        "fixed_image" to "انتخاب تصویر ثابت",
        "cell_size" to "اندازه دکمه حضور",
        "small" to "کوچک",
        "medium" to "متوسط",
        "large" to "بزرگ",
        "app_lock" to "قفل برنامه",
        "enable_lock" to "فعال‌سازی قفل",
        "lock_type" to "نوع قفل",
        "pattern" to "الگو",
        "fingerprint" to "اثر انگشت",
        "setup_lock" to "تنظیم / تغییر قفل",
        "lock_saved" to "قفل ذخیره شد",
        "backup" to "پشتیبان‌گیری",
        "backup_hint" to "بهترین روش انتقال به گوشی دیگر: بک‌آپ و ارسال → فایل را برای خودت (تلگرام/درایو/ایمیل) بفرست → در گوشی جدید همان فایل را بازیابی کن.",
        "backup_now" to "بک‌آپ الآن",
        "backup_and_share" to "بک‌آپ و ارسال",
        "backup_ok" to "بک‌آپ ذخیره شد",
        "backup_fail" to "خطا در بک‌آپ",
        "share_backup" to "اشتراک بک‌آپ",
        "share" to "اشتراک",
        "restore" to "بازیابی از فایل",
        "restore_ok" to "بازیابی شد — برنامه بسته می‌شود",
        "restore_fail" to "بازیابی ناموفق بود",
        "save_to_downloads" to "ذخیره در دانلودها",
        "save_custom" to "ذخیره در مسیر دلخواه…",
        "about" to "درباره من"
    )

    /**
     * English table, chosen only by a case-sensitive match on "en". It uses the same keys as the
     * Persian table, so t("restore_ok", "en") gives "Restored — app will close" and
     * t("restore_ok") gives the Persian line. When adding a label, put it in both maps so neither
     * language falls back to the raw key.
     */
    private val en = mapOf(
        "settings" to "Settings",
        "themes" to "Themes",
        "calendar_type" to "Calendar type",
        "shamsi" to "Jalali",
        "miladi" to "Gregorian",
        "language" to "Language",
        "shape" to "Attendance shape",
        "circle" to "Circle",
        "rounded" to "Rounded",
        "square" to "Square",
        "heart" to "Heart",
        "mark_style" to "Mark style",
        "check" to "Check",
        "solid_color" to "Solid color",
        "gradient" to "Gradient",
        "image" to "Image",
        "check_color" to "Check color",
        "pick_color" to "Pick color",
        "gradient_style" to "Gradient style",
        "random_images" to "Random images",
        "fixed_image" to "Fixed image",
        "cell_size" to "Button size",
        "small" to "Small",
        "medium" to "Medium",
        "large" to "Large",
        "app_lock" to "App lock",
        "enable_lock" to "Enable lock",
        "lock_type" to "Lock type",
        "pattern" to "Pattern",
        "fingerprint" to "Fingerprint",
        "setup_lock" to "Setup / change lock",
        "lock_saved" to "Lock saved",
        "backup" to "Backup",
        "backup_hint" to "Best way to move to another phone: Backup & Share → send the file to yourself (Telegram/Drive/Email) → on the new phone restore that same file.",
        "backup_now" to "Backup now",
        "backup_and_share" to "Backup & Share",
        "backup_ok" to "Backup saved",
        "backup_fail" to "Backup failed",
        "share_backup" to "Share backup",
        "share" to "Share",
        "restore" to "Restore from file",
        "restore_ok" to "Restored — app will close",
        "restore_fail" to "Restore failed",
        "save_to_downloads" to "Save to Downloads",
        "save_custom" to "Save to custom location…",
        "about" to "About"
    )

    /** Looks up [key] in the English table for "en", else Persian; unknown keys come back as is. */
    fun t(key: String, lang: String = "fa"): String =
        (if (lang == "en") en else fa)[key] ?: key
}
