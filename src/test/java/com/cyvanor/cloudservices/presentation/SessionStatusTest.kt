/*
 * Checks computeSessionOverallStatus on endpoint result items built by endpoint(), where each
 * Boolean argument becomes one IP result's pass flag. An endpoint built with no arguments has no
 * results, and the cases show it being ignored.
 */
package com.cyvanor.cloudservices.presentation

import com.cyvanor.cloudservices.domain.models.Protocol
import com.cyvanor.cloudservices.presentation.components.session.EndPointResultUiItem
import com.cyvanor.cloudservices.presentation.components.session.IpResultUiItem
import com.cyvanor.cloudservices.presentation.components.session.SessionOverallStatus
import com.cyvanor.cloudservices.presentation.components.session.computeSessionOverallStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** The header's grade: the worst endpoint wins; endpoints without results don't count. */
class SessionStatusTest {
    /**
     * endpoint() with no arguments gives an endpoint with an empty result list.
     */
    private fun endpoint(vararg passes: Boolean) =
        EndPointResultUiItem("e", "h", 1, Protocol.TCP, passes.map { IpResultUiItem("ip", it, null, null) })

    @Test
    fun gradesOkWarnKoAndNone() {
        assertEquals(SessionOverallStatus.NONE, computeSessionOverallStatus(listOf(endpoint())))
        assertEquals(SessionOverallStatus.OK, computeSessionOverallStatus(listOf(endpoint(true, true), endpoint())))
        // One fully passing endpoint and one mixed endpoint give WARN.
        assertEquals(SessionOverallStatus.WARN, computeSessionOverallStatus(listOf(endpoint(true), endpoint(true, false))))
        // One mixed endpoint and one endpoint where every result fails give KO.
        assertEquals(SessionOverallStatus.KO, computeSessionOverallStatus(listOf(endpoint(true, false), endpoint(false, false))))
    }
}
