/*
 * Main menu state for the Loomit suite. LoomitMainMenuViewModel maps the forced test to a UI model
 * with one icon per mediator of its forced group, tracks loading, and re-reads the tests on
 * resume. LoomitMainMenuNotInitialized gives the same contract, empty. A reset goes through the
 * shared service, so afterwards forcedABTest emits null unless another test is still forced.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.presentation

import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.action.ResetABTestGroup
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.main.domain.GetABTestWithForcedGroupsAction
import com.weldedor.android.xmediator.core.debuggingsuite.main.presentation.ForcedABTestUI
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

internal interface LoomitMainMenuContract {
    val forcedABTest: Flow<ForcedABTestUI?>
    fun isLoading(): Flow<Boolean>
    fun onResume()
    suspend fun resetABTest(abTestId: Int)
    fun onCleared()
}

/** Loading lasts until the forced test is first read; later changes arrive through the same flow. */
internal class LoomitMainMenuViewModel(
    private val getABTestWithForcedGroupsAction: GetABTestWithForcedGroupsAction,
    private val resetABTestGroup: ResetABTestGroup,
) : LoomitMainMenuContract {
    /**
     * Starts true and becomes false only when forcedABTest emits, which needs a collector. The
     * service's StateFlow always holds a value, so that emission comes as soon as collection
     * starts.
     */
    private val loading = MutableStateFlow(true)

    /**
     * A forced group whose name matches none of the test's groups still yields a UI model, with an
     * empty mediator list.
     */
    override val forcedABTest: Flow<ForcedABTestUI?> =
        getABTestWithForcedGroupsAction.execute()
            .map { test ->
                test?.forcedGroup?.let { group ->
                    val mediators = test.groups.firstOrNull { it.name == group }?.mediators.orEmpty()
                    ForcedABTestUI(test.id, group, mediators.map { ForcedABTestUI.MediatorUI(mediatorIcon(it)) })
                }
            }
            .onEach { loading.value = false }

    override fun isLoading(): Flow<Boolean> = loading

    override fun onResume() = getABTestWithForcedGroupsAction.reload()

    override suspend fun resetABTest(abTestId: Int) = resetABTestGroup.execute(abTestId)

    override fun onCleared() = Unit

    /**
     * Matching ignores case. Three known ids get their own icon, and any other id falls back to
     * the last icon.
     */
    private fun mediatorIcon(mediatorId: String) = when (mediatorId.lowercase()) {
        "admob" -> R.drawable.com_weldedor_drawable_mediator_admob
        "levelplay" -> R.drawable.com_weldedor_drawable_mediator_levelplay
        "max" -> R.drawable.com_weldedor_drawable_mediator_max
        else -> R.drawable.com_weldedor_drawable_mediator_x3m
    }
}

/** Stands in before the SDK has an app key: nothing forced and nothing loading. */
internal class LoomitMainMenuNotInitialized : LoomitMainMenuContract {
    override val forcedABTest: Flow<ForcedABTestUI?> = flowOf(null)
    override fun isLoading(): Flow<Boolean> = flowOf(false)
    override fun onResume() = Unit
    override suspend fun resetABTest(abTestId: Int) = Unit
    override fun onCleared() = Unit
}
