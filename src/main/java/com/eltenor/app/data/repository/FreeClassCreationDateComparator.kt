/*
 * Supplies a comparator for sorting free classes by creationDate.
 */
package com.eltenor.app.data.repository

import com.eltenor.app.data.local.entity.FreeClassEntity

import kotlin.comparisons.compareValues

// Orders by creation date, newest first.
class FreeClassCreationDateComparator : Comparator<FreeClassEntity> {
    /**
     * The arguments are swapped so larger creationDate values sort first. Under compareValues, any
     * null dates sort last.
     */
    override fun compare(first: FreeClassEntity, second: FreeClassEntity): Int =
        compareValues(second.creationDate, first.creationDate)
}
