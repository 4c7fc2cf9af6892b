/*
 * Presents a flow of setting lists as a flow of key-to-value maps. Each collect call collects
 * upstream again, and every list passes through SettingsMapCollector.
 */
package com.eltenor.app.data.repository

import com.eltenor.app.data.local.entity.SettingEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SettingsMapFlow(
    private val upstream: Flow<List<SettingEntity>>
) : Flow<Map<String, String>> {
    override suspend fun collect(collector: FlowCollector<Map<String, String>>) {
        upstream.collect(SettingsMapCollector(collector))
    }
}
