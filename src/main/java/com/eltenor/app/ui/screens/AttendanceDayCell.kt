/*
 * The attendance cell both grids draw, in the shape the settings choose. An absent cell is an
 * outline; a present one shows the chosen mark: a check ("check"), a solid fill ("color"), a
 * gradient of the chosen style ("gradient") or the animation frames ("fantasy", the default).
 * Locked or unscheduled cells are faded. The cell is a toggle for accessibility and tests.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.eltenor.app.ui.components.AttendanceAnims
import com.eltenor.app.ui.components.FrameAttendanceImage
import com.eltenor.app.ui.components.HeartShape

/** The gradient styles ("gradient_style") with their colours. */
internal val gradientStyles = listOf(
    "3-Color Splash" to listOf(Color(0xFFFF5252), Color(0xFFFFEB3B), Color(0xFF2196F3)),
    "5-Color Splash" to listOf(Color.Red, Color.Yellow, Color.Blue, Color.Green, Color.Magenta),
    "Random Splash" to listOf(Color(0xFF7C4DFF), Color(0xFF18FFFF), Color(0xFFFF4081)),
    "Wall Smash" to listOf(Color(0xFF00C853), Color(0xFFFFD600), Color(0xFFD50000)),
)

/** "calendar_shape": circle (default), rounded, square or heart. */
internal fun cellShape(shape: String): Shape = when (shape) {
    "rounded" -> RoundedCornerShape(30)
    "square" -> RectangleShape
    "heart" -> HeartShape
    else -> CircleShape
}

/** "cell_size": small (default), medium or large, in dp. */
internal fun cellDpFor(cellSize: String): Float = when (cellSize) {
    "medium" -> 32f
    "large" -> 40f
    else -> 26f
}

/** A "#RRGGBB" setting such as "selected_color"; green when the text is no colour. */
internal fun settingColor(hex: String?): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color(0xFF4CAF50))

/** The cell's animation: the fixed one, or one picked per week, student and day in random mode. */
internal fun pickAttendanceAnim(week: Int, fantasyFixed: Int, fantasyMode: String, studentId: Long, dayIdx: Int): AttendanceAnims.Anim =
    AttendanceAnims.pick(fantasyFixed, studentId * 31 + week * 7 + dayIdx, fantasyMode != "fixed")

@Composable
internal fun AttendanceDayCell(
    label: String, present: Boolean, isPastLocked: Boolean, scheduled: Boolean, shape: String,
    displayMode: String, markStyle: String, selectedColor: Color, gradientStyle: String, primary: Color,
    cellDp: Float, anim: AttendanceAnims.Anim, onClick: () -> Unit
) {
    val s = cellShape(shape)
    val fill = when {
        !present -> Modifier
        markStyle == "color" -> Modifier.background(selectedColor, s)
        markStyle == "gradient" -> Modifier.background(Brush.linearGradient(
            (gradientStyles.firstOrNull { it.first == gradientStyle } ?: gradientStyles[0]).second), s)
        else -> Modifier
    }
    Box(
        Modifier.size(cellDp.dp).alpha(if (isPastLocked || !scheduled) 0.45f else 1f).clip(s)
            .border(1.5.dp, primary, s).then(fill)
            .toggleable(value = present, role = Role.Checkbox, onValueChange = { onClick() }),
        contentAlignment = Alignment.Center
    ) {
        if (present && markStyle == "check") Icon(Icons.Default.Check, contentDescription = null, tint = selectedColor)
        else if (present && markStyle != "color" && markStyle != "gradient") FrameAttendanceImage(anim, true, (cellDp * 0.85f).dp)
        if (label.isNotEmpty()) Text(label, fontSize = 9.sp)
    }
}

/** The free-time grid's cell: the same drawing, with past dates faded but still open to taps. */
@Composable
internal fun FreeMarkCell(
    present: Boolean, isPast: Boolean, shape: String, markStyle: String, selectedColor: Color,
    gradientStyle: String, cellDp: Dp, col: Color, anim: AttendanceAnims.Anim, onClick: () -> Unit
) = AttendanceDayCell("", present, isPast, true, shape, "color", markStyle, selectedColor, gradientStyle, col, cellDp.value, anim, onClick)
