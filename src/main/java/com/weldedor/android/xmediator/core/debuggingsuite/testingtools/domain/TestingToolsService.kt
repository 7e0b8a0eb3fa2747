/*
 * Offers the testing tools whose network name equals a partner name, after the partner names are
 * lowercased.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.testingtools.domain

import com.weldedor.android.xmediator.core.debuggingsuite.x3m.report.domain.X3MNetworkRepository

/** A network's own testing tool, offered when that network is among the app's partners. */
data class TestingTool(val networkName: String, val title: Int)

interface TestingToolsRepository {
    fun getTestingTools(): List<TestingTool>
}

internal class TestingToolsService(
    private val networkRepository: X3MNetworkRepository,
    private val testingToolsRepository: TestingToolsRepository,
) {
    fun getAvailableTools(): List<TestingTool> {
        val partners = networkRepository.getPartners().map { it.name.lowercase() }
        // Tool names must be lowercase to match: a partner named "Foo" matches a tool named "foo"
        // but not one named "Foo". With no partners, no tools are offered.
        return testingToolsRepository.getTestingTools().filter { it.networkName in partners }
    }
}
