/*
 * Declares Retrofit endpoints for fetching ad content and for reporting ad queries, impressions,
 * metrics and clicks. Each call returns an Observable that makes the HTTP request when subscribed.
 * POST methods send @Field values as a form-encoded body, and @Query values go in the URL.
 */
package flipboard.service;

import flipboard.model.FeedItemStream;
import flipboard.model.FlintObject;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FlintApi {
    /**
     * All five parameters go in the query string; a null value, such as a null gateway, is left
     * out of the URL.
     */
    @GET("/ads/content/v1/url")
    Observable<FeedItemStream> getAdContentUrl(@Query("id") CharSequence id, @Query("line_item_id") CharSequence lineItemId, @Query("filter") CharSequence filter, @Query("lang") CharSequence lang, @Query("gateway") Integer gateway);

    /**
     * The abTest list is sent as one repeated ab_test field per element. revision is a primitive,
     * so it is always present.
     */
    @FormUrlEncoded
    @POST("/impression")
    Observable<FlintObject> postImpression(@Field("impression_value") String impressionValue, @Field("impression_event") String impressionEvent, @Field("revision") long revision, @Field("pulse_id") String pulseId, @Field("ab_test") List<String> abTest);

    @FormUrlEncoded
    @POST("/metric")
    Observable<FlintObject> postMetric(@Field("metric_value") String metricValue, @Field("start_timestamp") long startTimestamp, @Field("end_timestamp") long endTimestamp, @Field("tween_time") Integer tweenTime, @Field("remarque_id") Integer remarqueId, @Field("filled_requests") Integer filledRequests, @Field("ab_test") List<String> abTest);

    /**
     * Boxed parameters may be null, and Retrofit then omits that field. lat, lon and eids travel
     * in the URL, not in the form body.
     */
    @FormUrlEncoded
    @POST("/query")
    Observable<FlintObject> postQuery(@Field("feed_id") String feedId, @Field("page_id") String pageId, @Field("topic_feed_ids") List<String> topicFeedIds, @Field("page_item_count") int pageItemCount, @Field("ad_override") String adOverride, @Field("session_id") String sessionId, @Field("impression_value") String impressionValue, @Field("impression_event") String impressionEvent, @Field("impression_timestamp") Long impressionTimestamp, @Field("pages_since_last_ad") Integer pagesSinceLastAd, @Field("user_id") String userId, @Field("device") String device, @Field("is_anonymous") Boolean isAnonymous, @Field("ads_policy") String adsPolicy, @Field("ab_test") List<String> abTest, @Field("ngl") Boolean ngl, @Field("ccpa_strings") String ccpaStrings, @Field("section_name") String sectionName, @Field("gdpr_strings") String gdprStrings, @Field("cust_params") String custParams, @Query("lat") Double lat, @Query("lon") Double lon, @Query("eids") String eids);

    @FormUrlEncoded
    @POST("/click")
    Observable<FlintObject> postClick(@Field("click_value") String clickValue, @Field("revision") long revision, @Field("ab_test") List<String> abTest);
}
