/*
 * GetNetworksInfo turns SdkNotInitialized and SdkFailed into null and treats every other state as
 * initialized.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.model

/** State of the SDK initialization and of the debugging suite's own initialization. */
enum class InitializationStatus {
    SdkNotInitialized,
    SdkSucceeded,
    SdkFailed,
    Initializing,
    Succeeded,
    Failed,
}
