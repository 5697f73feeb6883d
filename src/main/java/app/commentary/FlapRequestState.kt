/*
 * Tracks a request as idle or as finished with a FlapResult.
 */
package app.commentary

import com.flipboard.networking.flap.data.FlapResult

sealed class FlapRequestState {

    object Idle : FlapRequestState()
    class Success(val flapResult: FlapResult) : FlapRequestState()
}
