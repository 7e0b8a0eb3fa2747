/*
 * Defines the in-app testing screen's state and one-shot events, with two implementations.
 * InAppNetworkTestingViewModel collects the testable networks from construction. Each list becomes
 * a ViewState whose selectedNetworkIndex points at the stored network, and a null list emits
 * InitializationError instead. Selecting or stopping first writes through the repository actions
 * and then updates the index in the state. NotInitializedInAppNetworkTestingViewModel emits an
 * empty state and the error once.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation

import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.ClearSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.GetTestableNetworks
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.domain.action.SaveSelectedNetwork
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.NetworkStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * The screen observes viewState and singleEvent and forwards row clicks by index.
 */
internal interface InAppNetworkTestingContract {
    val viewState: Flow<ViewState>
    val singleEvent: Flow<SingleEvent>
    fun onNetworkSelected(index: Int)
    fun stopTest()

    /** selectedNetworkIndex is -1 when no listed network is under test. */
    data class ViewState(val networks: List<NetworkStatus.Successful>, val selectedNetworkIndex: Int)

    /**
     * Events meant to be handled once, kept apart from the state a new collector receives.
     */
    sealed class SingleEvent {
        object InitializationError : SingleEvent()
    }
}

internal class InAppNetworkTestingViewModel(
    private val getTestableNetworks: GetTestableNetworks,
    private val getSelectedNetwork: GetSelectedNetwork,
    private val saveSelectedNetwork: SaveSelectedNetwork,
    private val clearSelectedNetwork: ClearSelectedNetwork,
) : InAppNetworkTestingContract {
    /**
     * Main dispatcher, so state writes run on the UI thread; SupervisorJob keeps a failed launch
     * from cancelling the collection started in init.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Starts as an empty list with no selection (-1) until the first network list arrives.
     */
    private val state = MutableStateFlow(InAppNetworkTestingContract.ViewState(emptyList(), -1))
    /**
     * No replay: if nothing collects when emit runs, the event is lost.
     */
    private val events = MutableSharedFlow<InAppNetworkTestingContract.SingleEvent>(extraBufferCapacity = 1)

    override val viewState: StateFlow<InAppNetworkTestingContract.ViewState> = state
    override val singleEvent: Flow<InAppNetworkTestingContract.SingleEvent> = events

    /**
     * Collection starts at construction and lasts until onCleared cancels the scope.
     */
    init {
        scope.launch {
            getTestableNetworks.execute().collect { networks ->
                if (networks == null) {
                    events.emit(InAppNetworkTestingContract.SingleEvent.InitializationError)
                } else {
                    // Reread on every emission, so a stored network that has dropped out of the
                    // list turns into a -1 index.
                    val selected = getSelectedNetwork.execute()
                    // indexOfFirst gives -1 when the selection is null or not listed. Example:
                    // networks [A, B] with "B" selected give index 1.
                    state.value = InAppNetworkTestingContract.ViewState(networks, networks.indexOfFirst { it.adapterName == selected })
                }
            }
        }
    }

    override fun onNetworkSelected(index: Int) {
        // An index outside the current list is ignored without saving.
        val network = state.value.networks.getOrNull(index) ?: return
        scope.launch {
            saveSelectedNetwork.execute(network.adapterName)
            // The index changes only after the save completes; copy keeps the current network
            // list.
            state.value = state.value.copy(selectedNetworkIndex = index)
        }
    }

    override fun stopTest() {
        scope.launch {
            clearSelectedNetwork.execute()
            // Reset to -1 only after the stored name has been cleared.
            state.value = state.value.copy(selectedNetworkIndex = -1)
        }
    }

    /**
     * Cancels the collection and any pending save or clear.
     */
    fun onCleared() = scope.cancel()
}

/** Used without an app key: the screen is told at once that the SDK is not initialized. */
internal class NotInitializedInAppNetworkTestingViewModel : InAppNetworkTestingContract {
    /**
     * flowOf emits this one state and completes.
     */
    override val viewState: Flow<InAppNetworkTestingContract.ViewState> = flowOf(InAppNetworkTestingContract.ViewState(emptyList(), -1))
    /**
     * The screen receives InitializationError on its first collection, and again on every new
     * collection.
     */
    override val singleEvent: Flow<InAppNetworkTestingContract.SingleEvent> = flowOf(InAppNetworkTestingContract.SingleEvent.InitializationError)
    override fun onNetworkSelected(index: Int) = Unit
    override fun stopTest() = Unit
}
