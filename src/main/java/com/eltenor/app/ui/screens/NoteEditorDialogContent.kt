/*
 * Builds the body of a note editor dialog: a length-limited title, a body that is either typed or
 * drawn by finger, background color and pattern pickers, and a list of attached images. The class
 * keeps no state of its own; every field it reads or writes is a MutableState or snapshot list
 * passed in, so the caller keeps the values and recomposition follows from changing them. A
 * handwritten stroke moves from drag events into currentState, is moved into paths when the finger
 * lifts, and the Canvas redraws both lists. Typed and handwritten modes share textState, and
 * switching modes discards neither text nor strokes.
 */
package com.eltenor.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each constructor argument is state that the caller holds. patterns pairs a key stored in
 * patternState with the label shown on its chip, and solidColors holds color strings that are both
 * parsed for display and stored as-is in bgColorState.
 */
internal class NoteEditorDialogContent(
    private val patternState: MutableState<String>,
    private val paths: SnapshotStateList<List<Offset>>,
    private val pickImage: ManagedActivityResultLauncher<String, Uri?>,
    private val images: SnapshotStateList<String>,
    private val titleState: MutableState<String>,
    private val inputModeState: MutableState<String>,
    private val textState: MutableState<String>,
    private val canvasWState: MutableIntState,
    private val canvasHState: MutableIntState,
    private val currentState: MutableState<List<Offset>>,
    private val drawPathSavedState: MutableState<String>,
    private val solidColors: List<String>,
    private val bgColorState: MutableState<String>,
    private val patterns: List<Pair<String, String>>,
) {
    /**
     * Being an invoke operator, an instance is called like a composable function, for example
     * content(), from inside a composition.
     */
    @Composable
    operator fun invoke() {
        // The outer height is held between 420 and 560 dp, so any content taller than that scrolls
        // inside the Column rather than growing the dialog.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 420.dp, max = 560.dp),
        ) {
            // Drawn before the Column inside the same Box, so the pattern sits behind the fields.
            NotePatternOverlay(patternState.value)
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(4.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // An edit that would go past 40 characters is dropped whole, not cut down. Pasting
                // 50 characters into an empty title leaves it empty.
                OutlinedTextField(
                    value = titleState.value,
                    onValueChange = {
                        if (it.length <= 40) titleState.value = it
                    },
                    label = { Text("عنوان") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // inputModeState is compared against the literal strings "type" and "draw".
                    // Any other value selects neither chip but still reaches the else branch
                    // below, which shows the drawing UI.
                    val selected: Boolean = inputModeState.value == "type"
                    FilterChip(
                        selected = selected,
                        onClick = {
                            inputModeState.value = "type"
                        },
                        label = { Text("تایپ") },
                    )
                    val selectedDraw: Boolean = inputModeState.value == "draw"
                    FilterChip(
                        selected = selectedDraw,
                        onClick = {
                            inputModeState.value = "draw"
                        },
                        label = { Text("دست‌نویس") },
                    )
                }
                if (inputModeState.value == "type") {
                    OutlinedTextField(
                        value = textState.value,
                        onValueChange = {
                            textState.value = it
                        },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 220.dp),
                        minLines = 10,
                        label = { Text("متن یادداشت") },
                        placeholder = { Text("یادداشت خود را بنویسید") },
                    )
                } else {
                    Text(
                        text = "با انگشت بنویسید؛ با ذخیره، تصویر دست‌نویس در یادداشت می‌ماند.",
                        color = Color.Gray,
                        fontSize = 12.sp,
                    )
                    Canvas(
                        modifier = Modifier.fillMaxWidth()
                            .height(260.dp)
                            .background(Color.White)
                            .border(1.dp, Color.LightGray, RoundedCornerShape(8.dp))
                            // Canvas size in pixels, never below 1
                            .onSizeChanged { size ->
                                canvasWState.intValue = size.width.coerceAtLeast(1)
                                canvasHState.intValue = size.height.coerceAtLeast(1)
                            }
                            // Collects the stroke being drawn and keeps it when the finger lifts
                            .pointerInput(Unit) {
                                // Each stroke is a list of pointer positions in canvas pixels.
                                // Consuming each change stops the vertical scroll of the enclosing
                                // Column from taking the finger while drawing.
                                detectDragGestures(
                                    onDragStart = { start ->
                                        currentState.value = listOf(start)
                                    },
                                    onDragEnd = {
                                        if (currentState.value.isNotEmpty()) paths.add(currentState.value)
                                        currentState.value = emptyList()
                                    },
                                ) { change, _ ->
                                    change.consume()
                                    // Builds a new list on every move instead of changing the old
                                    // one, so the MutableState sees a different value and the
                                    // Canvas redraws during the stroke.
                                    currentState.value = currentState.value + change.position
                                }
                            },
                        onDraw = {
                            val stroke: Stroke = Stroke(
                                width = 4.0f,
                                cap = StrokeCap.Round,
                                join = StrokeJoin.Round,
                            )
                            // Finished strokes plus the one in progress
                            for (pts in paths + listOf(currentState.value)) {
                                // A stroke needs at least two points to draw. The empty current
                                // list between strokes, and a stroke that never received a move
                                // event, are skipped. A 3-point stroke becomes one moveTo followed
                                // by two lineTo segments.
                                if (pts.size > 1) {
                                    val path: Path = Path()
                                    path.moveTo(pts.first().x, pts.first().y)
                                    for (p in pts.drop(1)) {
                                        path.lineTo(p.x, p.y)
                                    }
                                    drawPath(
                                        path = path,
                                        color = Color.Black,
                                        style = stroke,
                                    )
                                }
                            }
                        },
                    )
                    // The previously saved handwriting is shown only while no new stroke has been
                    // finished. Lifting the finger after the first new stroke adds to paths and
                    // hides this preview.
                    if (drawPathSavedState.value.isNotBlank() && paths.isEmpty()) {
                        Text(
                            text = "دست‌نویس قبلی ذخیره شده است",
                            color = Color.Gray,
                            fontSize = 11.sp,
                        )
                        AsyncNoteImage(drawPathSavedState.value)
                    }
                    // Clears finished strokes, the stroke in progress and the saved handwriting
                    // string together. The blank string also keeps the saved-drawing preview
                    // hidden afterwards.
                    TextButton(
                        onClick = {
                            paths.clear()
                            currentState.value = emptyList()
                            drawPathSavedState.value = ""
                        },
                    ) {
                        Text("پاک کردن")
                    }
                    // This field edits the same textState as the typed-mode body, so its text
                    // stays when switching back to typed mode.
                    OutlinedTextField(
                        value = textState.value,
                        onValueChange = {
                            textState.value = it
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("توضیح") },
                        minLines = 2,
                    )
                }
                Text(
                    text = "رنگ پس‌زمینه",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (c in solidColors) {
                        // android.graphics.Color.parseColor throws IllegalArgumentException for a
                        // string it cannot read, so every entry in solidColors must be in a format
                        // it accepts, such as "#RRGGBB".
                        val col: Color = Color(android.graphics.Color.parseColor(c))
                        // The selected swatch is found by comparing the raw string with
                        // bgColorState, so "#ffffff" and "#FFFFFF" count as different choices even
                        // though they draw the same color.
                        Box(
                            modifier = Modifier.size(28.dp)
                                .background(col, CircleShape)
                                .border(
                                    2.dp,
                                    if (bgColorState.value == c) Color.Black else Color.LightGray,
                                    CircleShape,
                                )
                                .clickable {
                                    bgColorState.value = c
                                },
                        )
                    }
                }
                Text(
                    text = "طرح پس‌زمینه",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                )
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Only the key of the tapped pair is stored. Two pairs sharing a key would
                    // both show as selected.
                    for (t in patterns) {
                        val k: String = t.first
                        val label: String = t.second
                        val sel: Boolean = patternState.value == k
                        FilterChip(
                            selected = sel,
                            onClick = {
                                patternState.value = k
                            },
                            label = { Text(label) },
                        )
                    }
                }
                Text(
                    text = "تصاویر داخل یادداشت",
                    fontWeight = FontWeight.Bold,
                    fontSize = 13.sp,
                )
                OutlinedButton(
                    onClick = {
                        pickImage.launch("image/*")
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("افزودن تصویر")
                }
                if (images.isNotEmpty()) {
                    Text(
                        text = "${images.size} تصویر انتخاب شده — برای حذف ضربه‌ای روی حذف بزنید",
                        color = Color.Gray,
                        fontSize = 12.sp,
                    )
                    // Each row captures its index from the current composition. After a removal
                    // the list recomposes, and both the labels (index plus one, so the first image
                    // reads 1) and the captured indices shift down.
                    images.forEachIndexed { i: Int, p: String ->
                        Card(modifier = Modifier.fillMaxWidth()) {
                            Row(
                                modifier = Modifier.fillMaxWidth().padding(all = 8.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                AsyncNoteImage(p)
                                Text(
                                    text = "تصویر ${i + 1}",
                                    color = Color.Gray,
                                    fontSize = 12.sp,
                                    modifier = Modifier.weight(1.0f),
                                )
                                TextButton(
                                    onClick = {
                                        images.removeAt(i)
                                    },
                                ) {
                                    Text("حذف")
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
