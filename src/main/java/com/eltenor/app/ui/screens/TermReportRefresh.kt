/*
 * Refreshing the term report only delegates to the view model's refreshStats, suspending until it
 * returns.
 */
package com.eltenor.app.ui.screens

import com.eltenor.app.ui.viewmodel.MainViewModel

internal suspend fun refreshTermReport(viewModel: MainViewModel) {
    viewModel.refreshStats()
}
