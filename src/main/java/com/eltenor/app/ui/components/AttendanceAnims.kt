/*
 * Holds the fixed set of five attendance animations, each an id, an ordered list of drawable
 * frames and a preview drawable that is its last frame. Callers choose one either by a clamped
 * index or, in random mode, by reducing a caller-supplied seed into range. FrameAttendanceImage
 * then plays the chosen frames.
 */
package com.eltenor.app.ui.components

import com.eltenor.app.R

/**
 * هر انیمیشن از ۸ فریم drawable تشکیل شده است.
 * مثال نام‌ها: anim_bird_0 ... anim_bird_7
 */
object AttendanceAnims {

    /**
     * List order is playback order. The composable remembers its frame index per id, so switching
     * to an Anim with a different id starts again from its last frame.
     */
    data class Anim(
        val id: String,
        val frames: List<Int>, // drawable resources
        val preview: Int,      // drawable برای پیش‌نمایش
    )

    // ۵ انیمیشن (هرکدام ۸ فریم دارد)
    val all: List<Anim> = listOf(
        Anim(
            id = "bird",
            frames = listOf(
                R.drawable.anim_bird_0,
                R.drawable.anim_bird_1,
                R.drawable.anim_bird_2,
                R.drawable.anim_bird_3,
                R.drawable.anim_bird_4,
                R.drawable.anim_bird_5,
                R.drawable.anim_bird_6,
                R.drawable.anim_bird_7,
            ),
            preview = R.drawable.anim_bird_7,
        ),

        Anim(
            id = "color",
            frames = listOf(
                R.drawable.anim_color_0,
                R.drawable.anim_color_1,
                R.drawable.anim_color_2,
                R.drawable.anim_color_3,
                R.drawable.anim_color_4,
                R.drawable.anim_color_5,
                R.drawable.anim_color_6,
                R.drawable.anim_color_7,
            ),
            preview = R.drawable.anim_color_7,
        ),

        Anim(
            id = "dart",
            frames = listOf(
                R.drawable.anim_dart_0,
                R.drawable.anim_dart_1,
                R.drawable.anim_dart_2,
                R.drawable.anim_dart_3,
                R.drawable.anim_dart_4,
                R.drawable.anim_dart_5,
                R.drawable.anim_dart_6,
                R.drawable.anim_dart_7,
            ),
            preview = R.drawable.anim_dart_7,
        ),

        Anim(
            id = "lamp",
            frames = listOf(
                R.drawable.anim_lamp_0,
                R.drawable.anim_lamp_1,
                R.drawable.anim_lamp_2,
                R.drawable.anim_lamp_3,
                R.drawable.anim_lamp_4,
                R.drawable.anim_lamp_5,
                R.drawable.anim_lamp_6,
                R.drawable.anim_lamp_7,
            ),
            preview = R.drawable.anim_lamp_7,
        ),

        Anim(
            id = "tick",
            frames = listOf(
                R.drawable.anim_tick_0,
                R.drawable.anim_tick_1,
                R.drawable.anim_tick_2,
                R.drawable.anim_tick_3,
                R.drawable.anim_tick_4,
                R.drawable.anim_tick_5,
                R.drawable.anim_tick_6,
                R.drawable.anim_tick_7,
            ),
            preview = R.drawable.anim_tick_7,
        ),
    )

    /**
     * Out-of-range indices clamp to the ends, so -3 gives bird and 9 gives tick; this never throws
     * while all is non-empty.
     */
    fun byIndex(index: Int): Anim = all[index.coerceIn(0, all.lastIndex)]

    /**
     * In random mode indexOrRandom is ignored and the seed alone decides, so the same seed always
     * yields the same animation.
     */
    fun pick(indexOrRandom: Int, randomSeed: Long, randomMode: Boolean): Anim {
        if (!randomMode) return byIndex(indexOrRandom)
        // The double modulo keeps negative seeds in 0..size-1; for seed -7, -7 % 5 = -2, then +5
        // gives 3, and % 5 gives 3, which is lamp. Seed 12 gives 2, which is dart.
        val i = (((randomSeed % all.size) + all.size) % all.size).toInt()
        return all[i]
    }
}
