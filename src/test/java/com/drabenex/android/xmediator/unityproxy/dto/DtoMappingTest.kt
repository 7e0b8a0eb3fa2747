/*
 * Checks the mapping from core InstanceError variants to InstanceErrorDto. Each variant gets its
 * own Unity error-type constant, and the optional detail fields are filled only for the variant
 * that owns them.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InstanceError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DtoMappingTest {

    @Test
    fun instanceErrorsGetUnityTypeCodesAndOnlyTheirOwnDetails() {
        val loadFailed = InstanceError.LoadFailed(adapterCode = 7, errorName = "NO_FILL", reason = "none").toInstanceErrorDto()
        assertEquals(InstanceErrorDto.ERROR_LOAD_FAILED, loadFailed.errorType)
        assertEquals(7, loadFailed.adapterErrorCode)
        assertEquals("NO_FILL", loadFailed.adapterErrorName)
        // A load failure carries its adapter code and name but leaves the configuration key null.
        assertNull(loadFailed.invalidConfigurationKey)

        val invalid = InstanceError.InvalidConfiguration("adunit_id").toInstanceErrorDto()
        assertEquals(InstanceErrorDto.ERROR_INVALID_CONFIGURATION, invalid.errorType)
        assertEquals("adunit_id", invalid.invalidConfigurationKey)
        // The reverse case: an invalid configuration carries only its key, with no adapter code.
        assertNull(invalid.adapterErrorCode)

        // For the remaining variants only the type constant is checked, including Skipped, whose
        // reason is not asserted.
        assertEquals(InstanceErrorDto.ERROR_SKIPPED, InstanceError.Skipped("capped").toInstanceErrorDto().errorType)
        assertEquals(InstanceErrorDto.ERROR_INIT_TIMEOUT, InstanceError.InitTimeout.toInstanceErrorDto().errorType)
        assertEquals(InstanceErrorDto.ERROR_INITIALIZATION_FAILED, InstanceError.InitializationFailed.toInstanceErrorDto().errorType)
        assertEquals(InstanceErrorDto.ERROR_UNSUPPORTED_TYPE, InstanceError.UnsupportedType.toInstanceErrorDto().errorType)
        assertEquals(InstanceErrorDto.ERROR_UNEXPECTED, InstanceError.Unexpected.toInstanceErrorDto().errorType)
    }
}
