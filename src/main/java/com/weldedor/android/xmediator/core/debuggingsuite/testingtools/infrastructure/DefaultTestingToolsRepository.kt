/*
 * Supplies a fixed list of four tools, each pairing a lowercase network name with a button title
 * string resource.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.infrastructure

import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingTool
import com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain.TestingToolsRepository

/** The networks whose testing tools the suite can open. */
internal class DefaultTestingToolsRepository : TestingToolsRepository {
    /**
     * Names stay lowercase because TestingToolsService compares them against lowercased partner
     * names. A new tool needs both a matching name and its string resource.
     */
    override fun getTestingTools(): List<TestingTool> = listOf(
        TestingTool("google", R.string.com_weldedor_string_button_testing_tools_google),
        TestingTool("max", R.string.com_weldedor_string_button_testing_tools_max),
        TestingTool("levelplay", R.string.com_weldedor_string_button_testing_tools_levelplay),
        TestingTool("fairbid", R.string.com_weldedor_string_button_testing_tools_fairbid),
    )
}
