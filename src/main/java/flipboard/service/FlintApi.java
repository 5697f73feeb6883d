package flipboard.service;

import flipboard.model.FeedItemStream;
import flipboard.model.FlintObject;

import java.util.List;

import mn.c_2;
import mn.e_2;
import mn.f_2;
import mn.o_2;
import mn.t_2;

/**
 * Endpoints of the ad and metrics service; all paths are relative to the client's base URL.
 */
public interface FlintApi {
    /**
     * Every argument here is bound with the same annotation, unlike the form-field annotation used
     * by the post methods below.
     */
    @f_2("/ads/content/v1/url")
    fk.l_2<FeedItemStream> getAdContentUrl(@t_2("id") CharSequence id, @t_2("line_item_id") CharSequence lineItemId, @t_2("filter") CharSequence filter, @t_2("lang") CharSequence lang, @t_2("gateway") Integer gateway);

    /**
     * Boxed parameters such as Integer or Boolean may be passed as null; primitive ones like the
     * long timestamps always carry a value.
     */
    @e_2
    @o_2("/impression")
    fk.l_2<FlintObject> postImpression(@c_2("impression_value") String impressionValue, @c_2("impression_event") String impressionEvent, @c_2("impression_timestamp") long impressionTimestamp, @c_2("reason") String reason, @c_2("ab_test") List<String> abTest);

    @e_2
    @o_2("/metric")
    fk.l_2<FlintObject> postMetric(@c_2("metric_value") String metricValue, @c_2("metric_duration") long metricDuration, @c_2("metric_timestamp") long metricTimestamp, @c_2("num_uniques_displayed") Integer numUniquesDisplayed, @c_2("num_engagements") Integer numEngagements, @c_2("expand_mode") Integer expandMode, @c_2("ab_test") List<String> abTest);

    /**
     * Most values are bound as form fields, but lat, lon and eids use the same annotation as the
     * parameters of getAdContentUrl.
     */
    @e_2
    @o_2("/query")
    fk.l_2<FlintObject> postQuery(@c_2("feed_id") String feedId, @c_2("partner_id") String partnerId, @c_2("topic_feed_ids") List<String> topicFeedIds, @c_2("page_index") int pageIndex, @c_2("ad_override") String adOverride, @c_2("order_override") String orderOverride, @c_2("impression_value") String impressionValue, @c_2("impression_event") String impressionEvent, @c_2("impression_timestamp") Long impressionTimestamp, @c_2("pages_since_last_ad") Integer pagesSinceLastAd, @c_2("connection_type") String connectionType, @c_2("root_topic") String rootTopic, @c_2("refresh") Boolean refresh, @c_2("autoplay_video") String autoplayVideo, @c_2("ab_test") List<String> abTest, @c_2("ngl") Boolean ngl, @c_2("ccpa_strings") String ccpaStrings, @c_2("ad_formats") String adFormats, @c_2("gdpr_strings") String gdprStrings, @c_2("cust_params") String custParams, @t_2("lat") Double lat, @t_2("lon") Double lon, @t_2("eids") String eids);

    @e_2
    @o_2("/click")
    fk.l_2<FlintObject> postClick(@c_2("click_value") String clickValue, @c_2("click_timestamp") long clickTimestamp, @c_2("ab_test") List<String> abTest);
}
