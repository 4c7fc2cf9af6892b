/*
 * Provides the building blocks for a lock screen: a numeric keypad, a 3×3 drag-pattern grid, a
 * helper that runs the system biometric or device-credential prompt, and a two-phase dialog that
 * uses the first two to set up a lock. The keypad holds no value of its own. It shows the string
 * its caller passes in and sends each edited string back through onChange. The pattern grid keeps
 * only the path being drawn and reports it as a digit string when the drag ends. LockSetupFlow
 * owns all entry state and needs a first entry and a matching repeat. It then asks for answers to
 * two questions from SecurityQuestions and passes everything to onSave in one call.
 */
package com.eltenor.app.ui.components

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

// ─────────────────────────────────────────────────────────────────────────────
//  سوالات امنیتی — ثابت
// ─────────────────────────────────────────────────────────────────────────────
val SecurityQuestions = listOf(
    "نام اولین معلم شما؟",
    "شهر محل تولد؟",
    "نام حیوان خانگی؟",
    "غذای مورد علاقه؟",
    "مدرسه ابتدایی؟"
)

// ─────────────────────────────────────────────────────────────────────────────
//  PinPad — کیبورد عددی
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun PinPad(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    enabled: Boolean = true
) {
    // Each character is shown as a bullet, so the length is visible but the digits are not. For
    // example, "4821" renders as four bullets.
    val masked = if (value.isEmpty()) "" else "•".repeat(value.length)
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // When the pad is disabled, the label turns green. The setup dialog uses this to mark a
        // PIN that has already been accepted.
        Text(label, fontSize = 12.sp, color = if (enabled) Color.Gray else Color(0xFF2E7D32))
        // An empty value draws a single space instead, so the row keeps its height and the keys
        // below do not shift when the first digit arrives.
        Text(
            masked.ifEmpty { " " },
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = if (enabled) Color.Unspecified else Color(0xFF2E7D32),
            modifier = Modifier.padding(vertical = 4.dp)
        )
        // When enabled is false, only the label and the mask are drawn. No keys exist, so the
        // value cannot change from this pad.
        if (enabled) {
            // The empty string in the last row is a placeholder cell, so 0 sits under 8 and
            // backspace sits under 9.
            val rows = listOf(listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"), listOf("", "0", "⌫"))
            rows.forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    row.forEach { k ->
                        if (k.isEmpty()) {
                            // The spacer has the same 56dp size as a key, so the columns stay
                            // aligned.
                            Spacer(Modifier.size(56.dp))
                        } else {
                            // A digit is appended only while the value is shorter than 8, so at
                            // most 8 digits can be entered. Backspace on an empty value does
                            // nothing. Every accepted key goes through onChange, so the caller
                            // decides whether the new string is kept.
                            OutlinedButton(
                                onClick = {
                                    when (k) {
                                        "⌫" -> if (value.isNotEmpty()) onChange(value.dropLast(1))
                                        else -> if (value.length < 8) onChange(value + k)
                                    }
                                },
                                modifier = Modifier.size(56.dp),
                                contentPadding = PaddingValues(0.dp)
                            ) { Text(k, fontSize = 18.sp) }
                        }
                    }
                }
                Spacer(Modifier.height(4.dp))
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  PatternPad — شبکه 3×3
// ─────────────────────────────────────────────────────────────────────────────
@Composable
fun PatternPad(
    onComplete: (String) -> Unit,
    modifier: Modifier = Modifier,
    isEditable: Boolean = true,
    dimmed: Boolean = false
) {
    // Holds node indexes in the order the finger reached them. Each index appears at most once
    // because hitNode never adds a node that is already present.
    val selected = remember { mutableStateListOf<Int>() }
    // Holds the finger position during a drag and null otherwise. It is used only to draw the
    // trailing line from the last node.
    val dragPos = remember { mutableStateOf<Offset?>(null) }
    // When dimmed is set, both the lines and the selected dots are grey instead of blue.
    val color = if (dimmed) Color(0xFF9E9E9E) else Color(0xFF1976D2)

    BoxWithConstraints(modifier = modifier) {
        // This is the width of one grid cell in pixels. Rows and columns both use it, so a square
        // modifier keeps the grid square. For example, a width of 660px gives a unit of 220.
        val unit = constraints.maxWidth / 3f
        fun nodeCenter(node: Int): Offset {
            // Indexes map row by row: row = node / 3 and column = node % 3. With unit 220, node 5
            // is row 1, column 2, with its center at (550, 330).
            val r = node / 3; val c = node % 3
            return Offset(c * unit + unit / 2, r * unit + unit / 2)
        }
        // The hit radius is 10% of the width, for example 66px at 660px wide. That is well under
        // half of a 220px cell, so the touch zones of neighbouring nodes never overlap.
        fun nodeRadius() = constraints.maxWidth * 0.10f
        // نقطه‌ی زیر انگشت را (اگر هنوز انتخاب نشده) به الگو اضافه می‌کند
        fun hitNode(pos: Offset): Int? {
            // Scans all nine centers and returns the first one within the radius. Adding the node
            // as a side effect lets every drag event extend the path.
            for (i in 0..8) {
                val nc = nodeCenter(i)
                if (Math.hypot((pos.x - nc.x).toDouble(), (pos.y - nc.y).toDouble()) < nodeRadius()) {
                    // A node already in the path is returned but not added again, so crossing back
                    // over it does not change the pattern.
                    if (i !in selected) {
                        selected.add(i)
                    }
                    return i
                }
            }
            // Null means the point lies between nodes. Both callers ignore the return value and
            // rely only on the change to selected.
            return null
        }

        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(isEditable) {
                    // When the pad is not editable, the block ends at once and the grid only
                    // displays. Because pointerInput is keyed on isEditable, this block restarts
                    // when the flag changes.
                    if (!isEditable) return@pointerInput
                    // Drag start clears the previous path, so each stroke builds a fresh pattern.
                    // The start point and every move are hit-tested.
                    detectDragGestures(
                        onDragStart = { pos ->
                            selected.clear()
                            dragPos.value = pos
                            hitNode(pos)
                        },
                        onDrag = { change, _ ->
                            dragPos.value = change.position
                            hitNode(change.position)
                        },
                        onDragEnd = {
                            dragPos.value = null
                            if (selected.isNotEmpty()) {
                                // Indexes are the single digits 0 to 8, so the string length
                                // equals the node count. For example, a stroke across the top row
                                // and then down to the center gives "0124". A drag that touched no
                                // node reports nothing. The path is not cleared here, so it stays
                                // drawn until the next drag starts.
                                onComplete(selected.joinToString(""))
                            }
                        }
                    )
                }
        ) {
            // The dot radius is 10% of the canvas's smaller side.
            val nr = (size.minDimension * 0.10f)
            val sw = 3.dp.toPx()
            // خطوط
            selected.zipWithNext().forEach { (a, b) ->
                val ca = nodeCenter(a); val cb = nodeCenter(b)
                // Lines join consecutive nodes in selection order. For example, the path [0, 1, 4]
                // draws 0→1 and 1→4.
                drawLine(color, ca, cb, sw)
            }
            // While the finger is down, an extra line runs from the last hit node to the finger.
            // It disappears on drag end because dragPos becomes null.
            selected.lastOrNull()?.let { last ->
                dragPos.value?.let { end -> drawLine(color, nodeCenter(last), end, sw) }
            }
            // نقاط
            for (n in 0..8) {
                val c = nodeCenter(n)
                val isSel = n in selected
                // The dots are drawn after the lines, so they cover the line ends.
                drawCircle(
                    if (isSel) color else Color(0xFFCCBB98),
                    radius = nr,
                    center = c
                )
                if (isSel) {
                    // Each selected node also gets a translucent halo 1.8 times the dot radius.
                    drawCircle(color.copy(alpha = 0.25f), radius = nr * 1.8f, center = c)
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
//  tryBiometric — احراز هویت با BiometricPrompt
// ─────────────────────────────────────────────────────────────────────────────
fun tryBiometric(
    activity: FragmentActivity,
    onSuccess: () -> Unit,
    onError: (String) -> Unit
) {
    val bm = BiometricManager.from(activity)
    // Accepts strong or weak biometrics or the device PIN, pattern or password. The same set is
    // passed to the prompt below, so this check matches what the prompt will offer.
    val canAuth = bm.canAuthenticate(
        BiometricManager.Authenticators.BIOMETRIC_STRONG
            or BiometricManager.Authenticators.DEVICE_CREDENTIAL
            or BiometricManager.Authenticators.BIOMETRIC_WEAK
    )
    // Any result other than success, such as no hardware or nothing enrolled, is reported through
    // onError without showing a prompt. onSuccess is never called in that case.
    if (canAuth != BiometricManager.BIOMETRIC_SUCCESS) {
        onError("اثر انگشت در دسترس نیست")
        return
    }

    // The callbacks run on the main thread, so onSuccess and onError can update Compose state
    // directly.
    val executor = ContextCompat.getMainExecutor(activity)
    // Only success and error are overridden. A biometric that is read but not recognized leaves
    // the prompt open for another try and calls neither callback.
    val prompt = BiometricPrompt(activity, executor, object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            onSuccess()
        }
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            // Cancellation, lockout and similar final states arrive here, and the system's message
            // text is passed on unchanged.
            onError(errString.toString())
        }
    })

    // No negative button is set. With DEVICE_CREDENTIAL allowed, the system supplies its own
    // fallback, and the library rejects a negative button in that combination.
    prompt.authenticate(
        BiometricPrompt.PromptInfo.Builder()
            .setTitle("ورود به دبیر یار")
            .setSubtitle("اثر انگشت یا قفل دستگاه")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
                    or BiometricManager.Authenticators.DEVICE_CREDENTIAL
                    or BiometricManager.Authenticators.BIOMETRIC_WEAK
            )
            .build()
    )
}

// ─────────────────────────────────────────────────────────────────────────────
//  LockSetupFlow — مرحله‌بندی: تنظیم قفل + سؤالات امنیتی
//  بعد از تأیید: (PIN/pattern, q1, a1, q2, a2)
// ─────────────────────────────────────────────────────────────────────────────
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LockSetupFlow(
    lockType: String,
    onDismiss: () -> Unit,
    onSave: (String, String, String, String, String) -> Unit
) {
    // ── مرحله‌بندی داخلی
    // 0 = تعیین PIN/pattern
    // 1 = سؤالات امنیتی
    var phase by remember { mutableIntStateOf(0) }
    // Holds the first PIN or pattern string. After a successful match, it is the secret passed to
    // onSave.
    var firstInput  by remember { mutableStateOf("") }  // PIN یا pattern-key
    // Holds the repeat entry. It is cleared whenever a mismatch is reported, so the repeat starts
    // over.
    var confirmInput by remember { mutableStateOf("") }
    // 0 = ورود اول، 1 = تکرار برای تأیید
    var step by remember { mutableIntStateOf(0) }
    // Shared by both phases and shown under whichever phase is active. The phase change in
    // goNextAfterMatch clears it.
    var error by remember { mutableStateOf<String?>(null) }

    // سؤالات
    var q1 by remember { mutableStateOf(SecurityQuestions[0]) }
    var a1 by remember { mutableStateOf("") }
    var q2 by remember { mutableStateOf(SecurityQuestions[1]) }
    var a2 by remember { mutableStateOf("") }
    // These are the expanded flags of the two question dropdowns.
    var q1Expanded by remember { mutableStateOf(false) }
    var q2Expanded by remember { mutableStateOf(false) }

    // مقایسه‌ی ورود اول با تکرار؛ در صورت تطابق به سؤالات امنیتی می‌رود
    fun goNextAfterMatch(first: String, second: String) {
        // Length is checked first, so a short first entry gets the length message even if the two
        // entries also differ. Only a long enough, equal pair stores the secret and moves to phase
        // 1.
        when {
            first.length < 4 -> error =
                if (lockType == "pattern") "حداقل ۴ نقطه انتخاب کنید" else "حداقل ۴ رقم وارد کنید"
            // On a mismatch, only the repeat is cleared and the dialog stays in confirm mode.
            // firstInput is kept, so the user retries only the repeat.
            first != second -> {
                error = if (lockType == "pattern") "الگوها یکسان نیستند — دوباره" else "PIN یکسان نیست — دوباره"
                confirmInput = ""
                step = 1
            }
            else -> { error = null; firstInput = first; phase = 1 }
        }
    }

    // The buttons change meaning by phase. In phase 0, the confirm button is disabled and the pads
    // themselves advance the flow. In phase 1, it checks the answers and saves.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    // قفل کردن نهایی
                    if (a1.isBlank()) error = "پاسخ سؤال ۱ خالی است"
                    else if (a2.isBlank()) error = "پاسخ سؤال ۲ خالی است"
                    else if (q1 == q2) error = "دو سوال متفاوت انتخاب کنید"
                    else {
                        // Answers are only checked for blankness, and a whitespace-only answer
                        // counts as blank; the two questions must differ. The answers are
                        // otherwise passed exactly as typed.
                        error = null
                        // The argument order is secret, question 1, answer 1, question 2, answer
                        // 2.
                        onSave(firstInput, q1, a1, q2, a2)
                    }
                },
                enabled = phase == 1
            ) { Text(if (phase == 0) "ادامه" else "قفل کردن") }
        },
        dismissButton = {
            TextButton(
                onClick = {
                    if (phase == 1) {
                        // Going back from the questions discards the secret and restarts first
                        // entry. The chosen questions and typed answers are not reset here, so
                        // they survive the round trip.
                        phase = 0; step = 0; firstInput = ""; confirmInput = ""; error = null
                    } else {
                        // In phase 0, the same button cancels and leaves closing the dialog to the
                        // caller.
                        onDismiss()
                    }
                }
            ) { Text(if (phase == 1) "بازگشت" else "لغو") }
        },
        title = {
            Text(
                when {
                    // The questions title takes priority over any lock-type title.
                    phase == 1 -> "سوالات امنیتی (بازیابی رمز)"
                    // The biometric type still sets a PIN here as its fallback secret. The
                    // biometric check itself is not part of this dialog.
                    lockType == "biometric" -> "اثر انگشت + PIN پشتیبان"
                    lockType == "pattern" -> "ترسیم الگو"
                    else -> "تنظیم PIN"
                }
            )
        },
        text = {
            if (phase == 0) {
                // ── تعیین PIN یا pattern
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Any lockType other than "pattern" takes the PIN path. "biometric" only adds
                    // this explanatory line.
                    if (lockType == "biometric") {
                        Text(
                            "یک PIN پشتیبان برای وقتی اثر انگشت در دسترس نیست:",
                            fontSize = 12.sp, color = Color.Gray
                        )
                        Spacer(Modifier.height(8.dp))
                    }
                    // Step 1 means the first entry was accepted and the repeat is being collected.
                    val confirmed = step >= 1
                    val label = when {
                        lockType == "pattern" && !confirmed -> "الگو را بکشید (حداقل ۴ نقطه)"
                        lockType == "pattern" && confirmed -> "✓ الگو ثبت شد"
                        !confirmed -> "PIN را وارد کنید (حداقل ۴ رقم)"
                        else -> "✓ PIN ثبت شد"
                    }
                    Text(
                        label,
                        color = if (confirmed) Color(0xFF2E7D32) else Color.Gray,
                        fontSize = 13.sp,
                        fontWeight = if (confirmed) FontWeight.Bold else FontWeight.Normal
                    )
                    Spacer(Modifier.height(6.dp))
                    if (lockType == "pattern") {
                        // The first stroke must cover at least 4 nodes. A shorter one sets an
                        // error and leaves step at 0 so the user redraws. Once a stroke is
                        // accepted, a small, non-editable, greyed grid takes the place of this
                        // one.
                        if (!confirmed) {
                            PatternPad(
                                onComplete = { pat ->
                                    if (pat.length >= 4) {
                                        firstInput = pat; step = 1; error = null
                                    } else { error = "حداقل ۴ نقطه" }
                                },
                                modifier = Modifier.size(220.dp),
                                isEditable = true
                            )
                        } else {
                            // نمایش خلاصه
                            PatternPad({}, Modifier.size(120.dp), false, true)
                        }
                    } else {
                        // After acceptance, this pad stays visible but disabled. Its bullets show
                        // the length the repeat must reach.
                        PinPad(
                            value = firstInput,
                            onChange = { v ->
                                if (!confirmed) { firstInput = v; error = null }
                            },
                            label = if (!confirmed) "PIN" else "PIN ثبت\u200cشده",
                            enabled = !confirmed
                        )
                        // The continue button appears only at 4 or more digits. With the keypad's
                        // cap of 8, an accepted PIN is 4 to 8 digits long.
                        if (!confirmed && firstInput.length >= 4) {
                            Spacer(Modifier.height(6.dp))
                            // Moving to confirmation clears any leftover repeat and error.
                            Button(onClick = { step = 1; confirmInput = ""; error = null }) { Text("ادامه ←") }
                        }
                    }
                    // The repeat section exists only after the first entry has been accepted.
                    if (confirmed) {
                        Spacer(Modifier.height(12.dp))
                        HorizontalDivider()
                        Spacer(Modifier.height(8.dp))
                        Text(
                            if (lockType == "pattern") "دوباره همان الگو را بکشید" else "دوباره همان PIN را وارد کنید",
                            color = Color(0xFF1565C0),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        )
                        Spacer(Modifier.height(6.dp))
                        if (lockType == "pattern") {
                            // Every finished repeat stroke is compared at once, because patterns
                            // have no separate confirm button.
                            PatternPad(
                                onComplete = { second ->
                                    confirmInput = second
                                    goNextAfterMatch(firstInput, second)
                                },
                                modifier = Modifier.size(220.dp),
                                isEditable = true
                            )
                        } else {
                            // The error is cleared on each keystroke before comparing. The repeat
                            // is compared as soon as it reaches the first PIN's length. For
                            // example, with "1234" stored, typing "1235" fails on the fourth digit
                            // and clears, while "1234" moves to the questions.
                            PinPad(
                                value = confirmInput,
                                onChange = { v ->
                                    confirmInput = v; error = null
                                    if (v.length >= firstInput.length && firstInput.isNotEmpty()) {
                                        // The isNotEmpty guard keeps an empty first entry from
                                        // matching an empty repeat. On this path, firstInput is
                                        // always at least 4 digits.
                                        goNextAfterMatch(firstInput, v)
                                    }
                                },
                                label = "تأیید PIN",
                                enabled = true
                            )
                        }
                    }
                    // Validation messages from the pads and from goNextAfterMatch appear here.
                    error?.let { e ->
                        Spacer(Modifier.height(6.dp))
                        Text(e, color = Color.Red, fontSize = 12.sp)
                    }
                }
            } else {
                // ── فاز ۱: سؤالات امنیتی
                Column(
                    modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text("برای بازیابی در صورت فراموشی رمز، دو سوال متفاوت انتخاب و پاسخ دهید:",
                        color = Color.Gray, fontSize = 13.sp)
                    // سؤال ۱
                    Text("سوال ۱", fontWeight = FontWeight.Medium)
                    // The question field is read-only, so the menu is the only way to change it.
                    // q1 and q2 therefore always hold entries from SecurityQuestions, starting as
                    // the first and second.
                    ExposedDropdownMenuBox(expanded = q1Expanded, onExpandedChange = { q1Expanded = it }) {
                        OutlinedTextField(
                            value = q1, onValueChange = {}, readOnly = true,
                            modifier = Modifier.menuAnchor().fillMaxWidth()
                        )
                        // Choosing an item sets the question and closes the menu in the same
                        // click.
                        ExposedDropdownMenu(expanded = q1Expanded, onDismissRequest = { q1Expanded = false }) {
                            SecurityQuestions.forEach { q ->
                                DropdownMenuItem(text = { Text(q) }, onClick = { q1 = q; q1Expanded = false })
                            }
                        }
                    }
                    OutlinedTextField(value = a1, onValueChange = { a1 = it },
                        modifier = Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text("پاسخ...") })
                    // سؤال ۲
                    Text("سوال ۲", fontWeight = FontWeight.Medium)
                    // The second dropdown works like the first but has its own expanded flag and
                    // value.
                    ExposedDropdownMenuBox(expanded = q2Expanded, onExpandedChange = { q2Expanded = it }) {
                        OutlinedTextField(
                            value = q2, onValueChange = {}, readOnly = true,
                            modifier = Modifier.menuAnchor().fillMaxWidth()
                        )
                        ExposedDropdownMenu(expanded = q2Expanded, onDismissRequest = { q2Expanded = false }) {
                            SecurityQuestions.forEach { q ->
                                DropdownMenuItem(text = { Text(q) }, onClick = { q2 = q; q2Expanded = false })
                            }
                        }
                    }
                    OutlinedTextField(value = a2, onValueChange = { a2 = it },
                        modifier = Modifier.fillMaxWidth(), singleLine = true,
                        label = { Text("پاسخ...") })
                    // The blank-answer messages set by the confirm button are shown here.
                    error?.let { e -> Text(e, color = Color.Red, fontSize = 12.sp) }
                }
            }
        }
    )
}
