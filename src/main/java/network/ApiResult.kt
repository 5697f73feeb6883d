package network

/**
 * The outcome of one API call: the decoded body, or the error that stopped it. An HTTP error
 * status comes as a retrofit2.HttpException (with its code), a failed connection as an
 * IOException.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val value: T) : ApiResult<T>()

    data class Error(val error: Throwable?) : ApiResult<Nothing>()
}
