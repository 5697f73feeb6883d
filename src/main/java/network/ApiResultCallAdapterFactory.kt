/*
 * Wraps Retrofit calls whose declared result is ApiResult<T> so that every outcome arrives as a
 * successful Response holding either Success or Error. The factory checks the method's return type
 * and passes the inner body type to ApiResultCallAdapter, which wraps each Call in ApiResultCall.
 * ApiResultCall hands the network work to the wrapped call, maps each finished response through
 * toResult, and passes cancellation, cloning, the request and the timeout straight to it.
 */
package network

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Lets service methods return [ApiResult]: the call never throws for an HTTP error or a failed
 * connection, it hands back [ApiResult.Error] instead.
 */
class ApiResultCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // A suspend method's result reaches the adapter as Call<ApiResult<T>>.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != ApiResult::class.java || resultType !is ParameterizedType) return null
        return ApiResultCallAdapter<Any>(getParameterUpperBound(0, resultType))
    }
}

private class ApiResultCallAdapter<T : Any>(private val bodyType: Type) : CallAdapter<T, Call<ApiResult<T>>> {
    /**
     * Retrofit picks its body converter from this type, so it decodes the inner T and never sees
     * ApiResult.
     */
    override fun responseType(): Type = bodyType

    override fun adapt(call: Call<T>): Call<ApiResult<T>> = ApiResultCall(call)
}

private class ApiResultCall<T : Any>(private val delegate: Call<T>) : Call<ApiResult<T>> {

    /**
     * A non-2xx status becomes an HttpException carrying that response. A 2xx response with no
     * body, such as a 204, becomes an IllegalStateException that names the code, so Success never
     * holds null.
     */
    private fun toResult(response: Response<T>): ApiResult<T> {
        if (!response.isSuccessful) return ApiResult.Error(HttpException(response))
        val body = response.body() ?: return ApiResult.Error(IllegalStateException("Empty body, HTTP ${response.code()}"))
        return ApiResult.Success(body)
    }

    override fun enqueue(callback: Callback<ApiResult<T>>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // The caller always gets a successful Response wrapping the result, and this
                // wrapper rather than the wrapped call is reported as the call.
                callback.onResponse(this@ApiResultCall, Response.success(toResult(response)))
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Any Throwable that Retrofit reports through onFailure is turned into Error, so
                // the caller's onFailure is never called.
                callback.onResponse(this@ApiResultCall, Response.success(ApiResult.Error(t)))
            }
        })
    }

    /**
     * Only an IOException from the blocking call is turned into Error; any other exception reaches
     * the caller of execute.
     */
    override fun execute(): Response<ApiResult<T>> = Response.success(
        try {
            toResult(delegate.execute())
        } catch (e: IOException) {
            ApiResult.Error(e)
        }
    )

    /**
     * The clone wraps a fresh clone of the wrapped call, so the copy can run again and still
     * yields ApiResult.
     */
    override fun clone(): Call<ApiResult<T>> = ApiResultCall(delegate.clone())

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
