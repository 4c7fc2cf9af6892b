/*
 * Draws a heart outline that scales to any size from two mirrored cubic curves, which run from the
 * top notch to the bottom point.
 */
package com.eltenor.app.ui.components

import androidx.compose.foundation.shape.GenericShape
import androidx.compose.ui.graphics.Shape

val HeartShape: Shape =
    GenericShape { size, _ ->
        val w = size.width
        val h = size.height
        moveTo(w / 2f, h * 0.35f)
        cubicTo(w * 0.15f, h * 0.05f, -w * 0.05f, h * 0.45f, w / 2f, h * 0.95f)
        cubicTo(w * 1.05f, h * 0.45f, w * 0.85f, h * 0.05f, w / 2f, h * 0.35f)
        close()
    }
