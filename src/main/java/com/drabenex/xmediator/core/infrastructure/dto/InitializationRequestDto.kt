/*
 * Builds the initialization request body from domain InitData, serializing app, SDK, device and
 * user property details together with the test and verbose flags.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitData
import com.google.gson.annotations.SerializedName

internal class InitializationRequestDto(
    @SerializedName("app") private val app: AppDto,
    @SerializedName("sdk") private val sdk: SdkInfoDto,
    @SerializedName("test") private val test: Boolean,
    @SerializedName("verbose") private val verbose: Boolean,
    @SerializedName("device") private val device: DeviceDto,
    @SerializedName("user_properties") private val userProperties: UserPropertiesDto,
) {
    internal companion object {
        /**
         * The sandbox flag is sent as "test" and the debuggable flag as "verbose", while the app
         * and SDK blocks are both derived from the same appDetails.
         */
        fun from(data: InitData) = InitializationRequestDto(
            app = data.appDetails.toAppDto(),
            sdk = data.appDetails.toSdkInfo(),
            test = data.isSandbox,
            verbose = data.isDebuggable,
            device = DeviceDto.fromDomain(data.device),
            userProperties = UserPropertiesDto.fromDomain(data.userProperties),
        )
    }
}
