/*
 * Shows the term fee figures as four labelled lines in the same layout as the free-fee section,
 * but reads the fee_ keys: counts go through num, sums through money.
 */
package com.eltenor.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

// Content of a ReportSection
@Composable
internal fun ColumnScope.TermFeeStatsSection(
    stats: State<Map<String, Any?>>
) {
    InfoLine("پرداخت‌شده (نفر)", num(stats.value["fee_paid_count"]))
    InfoLine("باقی‌مانده (نفر)", num(stats.value["fee_unpaid_count"]))
    InfoLine("مبلغ دریافتی", money(stats.value["fee_paid_sum"]))
    InfoLine("مبلغ باقی‌مانده", money(stats.value["fee_unpaid_sum"]))
}
