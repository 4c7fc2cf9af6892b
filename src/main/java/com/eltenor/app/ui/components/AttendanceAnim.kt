/*
 * Shows an attendance animation only while the person is marked present. It steps through the
 * frame list of an AttendanceAnims.Anim on a timer and then rests on the last frame. Marking
 * someone absent resets the frame to 0 and hides the image. A token counter lets each playback
 * loop check that no newer playback has started.
 */
package com.eltenor.app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay

@Composable
fun FrameAttendanceImage(
    anim: AttendanceAnims.Anim,
    isPresent: Boolean,
    size: Dp,
    frameDelayMs: Long = 55L,
    modifier: Modifier = Modifier,
) {
    // فریم اولیه: فریم نهایی
    val idx = remember(anim.id) { mutableIntStateOf(anim.frames.lastIndex) }
    // Incremented at the start of each playback; a loop keeps running only while this still equals
    // the value it captured.
    val token = remember { mutableIntStateOf(0) }

    // Re-runs when presence or the animation id changes; with 8 frames and the 55 ms default,
    // playback takes about 440 ms and ends on frame 7.
    LaunchedEffect(isPresent, anim.id) {
        if (!isPresent) {
            idx.intValue = 0
            return@LaunchedEffect
        }

        // پلی فقط برای حاضر
        token.intValue += 1
        val myToken = token.intValue

        val last = anim.frames.size
        var i = 0
        while (i < last) {
            if (myToken != token.intValue) return@LaunchedEffect
            idx.intValue = i
            delay(frameDelayMs)
            i++
        }
        idx.intValue = anim.frames.lastIndex
    }

    // فقط برای حاضرها نمایش داده می‌شود
    if (isPresent) {
        // The index is clamped into the range of the current frame list before the resource is
        // looked up.
        Image(
            painter = painterResource(anim.frames[idx.intValue.coerceIn(0, anim.frames.lastIndex)]),
            contentDescription = "حاضر",
            modifier = modifier.size(size),
        )
    }
}
