package flap

import com.flipboard.networking.flap.data.FlapResult
import network.ApiResult
import retrofit2.HttpException
import java.io.IOException

object FlapResultMapper {
    /**
     * The server's result of a call: the body of a success, or for an HTTP error status a failed
     * result carrying the status code. A call that never got an answer has none (null).
     */
    fun toFlapResult(response: ApiResult<*>): FlapResult? = when (response) {
        is ApiResult.Success -> response.value as? FlapResult
        is ApiResult.Error -> (response.error as? HttpException)?.let { e ->
            FlapResult().apply {
                success = false
                code = e.code()
                errorMessage = e.message()
            }
        }
    }

    /** True when the call failed on the connection (no answer, time-out) rather than on the server. */
    fun isNetworkException(throwable: Throwable): Boolean = throwable is IOException
}
