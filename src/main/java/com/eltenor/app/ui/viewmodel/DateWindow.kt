/*
 * Bundles two week counts into one value type with default values.
 */
package com.eltenor.app.ui.viewmodel

/**
 * Omitted arguments default to 6 and 2, and copy() changes one count while keeping the other.
 */
data class DateWindow (val weeksBack: Int = 6,
                       val weeksForward: Int = 2)
