/*
 * Declares the Retrofit endpoints for social actions, bell notifications and content lookup as
 * suspend functions. All but searchSection return an ApiResult built by the
 * ApiResultCallAdapterFactory that FlapServiceFactory installs. Most paths contain a literal {uid}
 * segment with no @Path parameter. The request interceptor in FlapServiceFactory swaps that
 * segment for the userid query value, or for the current user id, and appends shared query
 * parameters such as lang, locale_cg, jobid and tuuid.
 */
package app.evnoren

import com.flipboard.data.models.Magazine
import com.flipboard.networking.flap.data.CommentPostResult
import com.flipboard.networking.flap.data.CommentaryResult
import com.flipboard.networking.flap.data.ErrorResponse
import com.flipboard.networking.flap.data.ResultList
import com.flipboard.networking.flap.data.FlapResult
import com.flipboard.networking.flap.data.FlusResult
import com.flipboard.networking.flap.data.SearchResult
import com.flipboard.networking.flap.data.StringFlapResult
import network.ApiResult
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface FlapService {
    /**
     * Combines the fixed categories and nostream parameters written into the path with q and
     * see_more. It returns a plain Retrofit Response rather than an ApiResult, so callers read the
     * status and body themselves.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    suspend fun searchSection(
        @Query("q") query: String,
        @Query("see_more") seeMore: String
    ): Response<SearchResult>
    /**
     * Fields go in the form body and the rest go in the query. Each element of link becomes its
     * own repeated link parameter. Because userid is passed explicitly, the interceptor keeps it
     * instead of setting the current user's.
     */
    @FormUrlEncoded
    @POST("v1/social/shareWithComment")
    suspend fun shareWithComment(
        @Field("text") text: String,
        @Field("oid") oid: String,
        @Field("target") target: String,
        @Field("url") url: String,
        @Query("service") service: String,
        @Query("userid") userid: String,
        @Query("magazineUserid") magazineUserid: String,
        @Query("link") link: List<String>
    ): ApiResult<StringFlapResult>
    @GET("v1/social/likes/{uid}")
    suspend fun getLikes(
        @Query("oid") ids: List<String>
    ): ApiResult<CommentaryResult>
    @FormUrlEncoded
    @POST("v1/social/replyRemove/{uid}")
    suspend fun removeReply(
        @Field("oid") ids: String,
        @Field("target") replyId: String?
    ): ApiResult<FlapResult>
    @GET("v1/social/block/{uid}")
    suspend fun getBlocks(
        @Query("serviceUserid") ids: List<String>,
        @Query("service") serviceName: String
    ): ApiResult<CommentaryResult>
    /**
     * Every id in ids is sent as a repeated oid parameter, and returnCommentStats is sent as the
     * global flag.
     */
    @GET("v1/social/commentary/{uid}")
    suspend fun getCommentary(
        @Query("oid") ids: List<String>,
        @Query("global") returnCommentStats: Boolean
    ): ApiResult<CommentaryResult>
    @GET("v1/social/reserveURL/{uid}")
    suspend fun reserveUrl(): ApiResult<StringFlapResult>
    @GET("v1/social/activity/{uid}")
    suspend fun getActivity(
        @Query("oid") ids: List<String>
    ): ApiResult<CommentaryResult>
    @GET("v1/social/shares/{uid}")
    suspend fun getShares(
        @Query("oid") ids: List<String>
    ): ApiResult<CommentaryResult>
    @POST("v1/social/imageURL/{uid}")
    suspend fun getImageUrl(
        @Query("width") width: Int,
        @Query("height") height: Int,
        @Query("reserved") reserved: String,
        @Body post: RequestBody
    ): ApiResult<StringFlapResult>
    @POST("v1/bellnotifications/status/{uid}")
    suspend fun updateBellStatus(
        @Query("rawSections") rawSections: String
    ): ApiResult<FlapResult>
    /**
     * Its path has no {uid} segment, so the interceptor only adds query parameters and leaves the
     * path unchanged.
     */
    @GET("v1/content/flipus")
    suspend fun getFlipus(
        @Query("url") url: String
    ): ApiResult<FlusResult>

    @GET("v1/social/comment/{uid}")
    suspend fun getComment(
        @Query("oid") commentId: String
    ): ApiResult<CommentaryResult>

    /**
     * pageKey and parent default to null, and Retrofit drops null values from the query, so
     * callers can fetch without a page key or parent.
     */
    @GET("v1/social/comments/{uid}")
    suspend fun getComments(
        @Query("oid") ids: List<String>,
        @Query("limit") maxResults: Int,
        @Query("pageKey") pageKey: String? = null,
        @Query("parent") parent: String? = null
    ): ApiResult<CommentaryResult>

    // Flagging
    @GET("v1/social/flagItem/{uid}")
    suspend fun flagItem(
        @Query("oid") itemId: String,
        @Query("section") feedId: String?,
        @Query("url") sourceFeedId: String?,
        @Query("type") reason: String,
        @Query("commentid") articleId: String?,
        @Query("fuid") targetId: String?
    ): ApiResult<CommentaryResult>

    // POST Comment
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    suspend fun postReply(
        @Field("oid") ids: String,
        @Field("text") message: String,
        @Field("link") mentions: List<String>,
        @Field("parent") parentId: String?,
        @Query("force") forceCreate: Boolean
    ): ApiResult<CommentPostResult>

    // Subscriptions
    @GET("v1/bellnotifications/subscriptions/{uid}")
    suspend fun getSubscriptions(): ApiResult<ResultList<Magazine>>

    // Delete Bell Status
    @DELETE("v1/bellnotifications/status/{uid}")
    suspend fun deleteBellStatus(
        @Query("rawSections") rawSections: String
    ): ApiResult<FlapResult>
}
