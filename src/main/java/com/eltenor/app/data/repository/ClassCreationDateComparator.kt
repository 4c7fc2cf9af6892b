/*
 * Supplies a comparator that sorts classes by creationDate in reverse natural order.
 */
package com.eltenor.app.data.repository

import com.eltenor.app.data.local.entity.ClassEntity

import kotlin.comparisons.compareValues

// Orders by creation date, newest first.
class ClassCreationDateComparator : Comparator<ClassEntity> {
    /**
     * Passing second before first reverses compareValues, so larger dates come first and any nulls
     * go last.
     */
    override fun compare(first: ClassEntity, second: ClassEntity): Int =
        compareValues(second.creationDate, first.creationDate)
}
