/*
 * Shows the free-fee figures from the stats map as four labelled lines: the paid and unpaid counts
 * go through num, and their sums go through money.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Content of a ReportSection
@Composable
internal fun ColumnScope.FreeFeeStatsSection(
    stats: State<Map<String, Any?>>
) {
    // Reading stats.value subscribes this composable to the State, so all four lines recompose
    // together when the map changes.
    InfoLine("پرداخت‌شده (نفر)", num(stats.value["free_fee_paid_count"]))
    InfoLine("باقی‌مانده (نفر)", num(stats.value["free_fee_unpaid_count"]))
    InfoLine("مبلغ دریافتی", money(stats.value["free_fee_paid_sum"]))
    InfoLine("مبلغ باقی‌مانده", money(stats.value["free_fee_unpaid_sum"]))
}
