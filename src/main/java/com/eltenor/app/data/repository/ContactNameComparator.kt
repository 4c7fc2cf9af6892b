/*
 * Orders repository contact items by the natural ordering of their name, ascending, via
 * compareValues.
 */
package com.eltenor.app.data.repository

import kotlin.comparisons.compareValues

class ContactNameComparator : Comparator<ElteNorRepository.ContactItem> {
    override fun compare(first: ElteNorRepository.ContactItem, second: ElteNorRepository.ContactItem): Int =
        compareValues(first.name, second.name)
}
