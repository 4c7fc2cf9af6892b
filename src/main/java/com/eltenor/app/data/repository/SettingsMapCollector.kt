/*
 * Adapts a map collector to accept lists of settings, converting each emitted list and forwarding
 * the result.
 */
package com.eltenor.app.data.repository

import com.eltenor.app.data.local.entity.SettingEntity

import kotlinx.coroutines.flow.FlowCollector

// Turns each emitted list of settings into a key-to-value map for the downstream collector.
class SettingsMapCollector(
    private val collector: FlowCollector<Map<String, String>>
) : FlowCollector<List<SettingEntity>> {
    override suspend fun emit(value: List<SettingEntity>) {
        // Duplicate keys keep the last entity's value, and an empty list emits an empty map.
        val map = value.associate { it.key to it.value }
        collector.emit(map)
    }
}
