package com.flipboard.branch

import android.os.Bundle
import androidx.activity.viewModels

/**
 * Thin shell `Activity` whose main purpose is to capture the Branch deeplink and pass it to the
 * [BranchViewModel]. It will then close itself after the [BranchProperties] have been processed.
 */
class BranchLaunchActivity : BranchBaseActivity() {

    private val viewModel: BranchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity finishes once Branch reports back, whether or not any properties were
        // decoded.
        viewModel.initBranch(this, { finish() })
    }
}
