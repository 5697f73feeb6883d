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

/**
 * Endpoints of the ad and metrics service; all paths are relative to the client's base URL.
 */
public interface FlintApi {
    /**
     * Every argument here is bound with the same annotation, unlike the form-field annotation used
     * by the post methods below.
     */
    @GET("/ads/content/v1/url")
    Observable<FeedItemStream> getAdContentUrl(@Query("id") CharSequence id, @Query("line_item_id") CharSequence lineItemId, @Query("filter") CharSequence filter, @Query("lang") CharSequence lang, @Query("gateway") Integer gateway);

    /**
     * Boxed parameters such as Integer or Boolean may be passed as null; primitive ones like the
     * long timestamps always carry a value.
     */
    @FormUrlEncoded
    @POST("/impression")
    Observable<FlintObject> postImpression(@Field("impression_value") String impressionValue, @Field("impression_event") String impressionEvent, @Field("impression_timestamp") long impressionTimestamp, @Field("reason") String reason, @Field("ab_test") List<String> abTest);

    @FormUrlEncoded
    @POST("/metric")
    Observable<FlintObject> postMetric(@Field("metric_value") String metricValue, @Field("metric_duration") long metricDuration, @Field("metric_timestamp") long metricTimestamp, @Field("num_uniques_displayed") Integer numUniquesDisplayed, @Field("num_engagements") Integer numEngagements, @Field("expand_mode") Integer expandMode, @Field("ab_test") List<String> abTest);

    /**
     * Most values are bound as form fields, but lat, lon and eids use the same annotation as the
     * parameters of getAdContentUrl.
     */
    @FormUrlEncoded
    @POST("/query")
    Observable<FlintObject> postQuery(@Field("feed_id") String feedId, @Field("partner_id") String partnerId, @Field("topic_feed_ids") List<String> topicFeedIds, @Field("page_index") int pageIndex, @Field("ad_override") String adOverride, @Field("order_override") String orderOverride, @Field("impression_value") String impressionValue, @Field("impression_event") String impressionEvent, @Field("impression_timestamp") Long impressionTimestamp, @Field("pages_since_last_ad") Integer pagesSinceLastAd, @Field("connection_type") String connectionType, @Field("root_topic") String rootTopic, @Field("refresh") Boolean refresh, @Field("autoplay_video") String autoplayVideo, @Field("ab_test") List<String> abTest, @Field("ngl") Boolean ngl, @Field("ccpa_strings") String ccpaStrings, @Field("ad_formats") String adFormats, @Field("gdpr_strings") String gdprStrings, @Field("cust_params") String custParams, @Query("lat") Double lat, @Query("lon") Double lon, @Query("eids") String eids);

    @FormUrlEncoded
    @POST("/click")
    Observable<FlintObject> postClick(@Field("click_value") String clickValue, @Field("click_timestamp") long clickTimestamp, @Field("ab_test") List<String> abTest);
}
