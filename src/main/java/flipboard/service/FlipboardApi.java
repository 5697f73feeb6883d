/*
 * Declares the Retrofit endpoints the client calls on the Flipboard service: account and login,
 * social actions, magazines, boards, carousel favorites, notifications, search, static files and
 * feed updates. Each method describes one HTTP request, and calling it only builds an RxJava
 * Observable or a Retrofit Call; nothing is sent until that is subscribed to or executed. Most
 * paths end in a {uid} segment that no parameter here binds. loginWithMagicLink puts a literal 0
 * in that slot, and the static-file, edu, requestMagicLink and uploadAdScreenshot calls have no
 * such segment. Several methods share one endpoint and differ only in which query or form keys
 * they send.
 */
package flipboard.service;

import flipboard.model.flapresponse.SectionSearchResponse;
import flipboard.createMagazine.CreateMagazineResponse;
import flipboard.model.AdReportingBodyFlapWrapper;
import flipboard.model.BoardsResponse;
import flipboard.model.CommentaryResult;
import flipboard.model.CommunityListResult;
import flipboard.model.ConfigContentGuide;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemStream;
import flipboard.model.FlapObjectResult;
import flipboard.model.LengthenURLResponse;
import flipboard.model.UserCommsResponse;
import flipboard.model.ListStoryboardsResponse;
import flipboard.model.MagazineListResult;
import com.flipboard.data.models.MentionLink;
import flipboard.model.MyListResult;
import flipboard.model.SearchResultStream;
import flipboard.model.UserCommsResponse;
import flipboard.model.UserInfo;
import flipboard.model.UserListResult;
import flipboard.model.UserState;
import flipboard.model.flapresponse.AcceptInviteResponse;
import flipboard.model.flapresponse.AdReportResponse;
import flipboard.model.flapresponse.AddFavoritesResponse;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.model.flapresponse.CheckEmailResponse;
import flipboard.model.flapresponse.CheckUsernameResponse;
import flipboard.model.flapresponse.ContentGuideResponse;
import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.model.flapresponse.CustomizeBoardResponse;
import flipboard.model.flapresponse.FavoritesResponse;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import flipboard.model.flapresponse.NearbyLocationResponse;
import flipboard.model.flapresponse.RecommendedBoards;
import flipboard.model.flapresponse.ShortenSectionResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.model.flapresponse.SubscribedMagazinesResponse;
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FlipboardApi {
    /**
     * The current and new password travel together as form fields in the body, and the answer is
     * read as the base response type.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/changePassword/{uid}")
    Observable<FlipboardBaseResponse> changePassword(@Field("password") String password, @Field("newPassword") String newPassword);

    /**
     * Email and password change in one form post, and the reply is parsed as a full UserInfo.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccount/{uid}")
    Observable<UserInfo> updateAccount(@Field("email") String email, @Field("password") String password);

    /**
     * Shares the updateAccountProfile endpoint with setPrivateProfile below, which sends only
     * privateProfile. Here null strings drop their fields, while generateUsername always goes as
     * true or false.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> updateAccountProfile(@Field("realName") String realName, @Field("image") String image, @Field("description") String description, @Field("username") String username, @Field("generateUsername") boolean generateUsername);

    @FormUrlEncoded
    @POST("v1/flipboard/updateAccountProfile/{uid}")
    Observable<UserInfo> setPrivateProfile(@Field("privateProfile") boolean privateProfile);

    @FormUrlEncoded
    @POST("v1/flipboard/updateEmail/{uid}")
    Observable<FlapObjectResult<String>> updateEmail(@Field("email") String email);

    /**
     * The form key event_data.rootTopic keeps its dot as part of the key name, and a null
     * rootTopic leaves it out.
     */
    @FormUrlEncoded
    @POST("v1/social/shortenSection/{uid}")
    Observable<ShortenSectionResponse> shortenSection(@Field("sectionid") String sectionId, @Field("title") String title, @Field("imageURL") String imageUrl, @Field("createAction") String createAction, @Field("event_data.rootTopic") String rootTopic);

    /**
     * The header declares the body as deflate-compressed form data, so the caller must pass a
     * RequestBody whose bytes are already deflated. A null revision drops that query key.
     */
    @Headers({"Content-Encoding: deflate", "Content-Type: application/x-www-form-urlencoded;charset=UTF-8"})
    @POST("v1/social/putState/{uid}?type=user")
    Observable<UserState> putUserState(@Query("userid") long userId, @Query("revision") Integer revision, @Body RequestBody body);

    /**
     * Uses the same type=user state as putUserState, and a null revision omits the key.
     */
    @GET("v1/social/getState/{uid}?type=user")
    Observable<UserState> getUserState(@Query("revision") Integer revision);

    @FormUrlEncoded
    @POST("v1/social/replyRemove/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> removeReply(@Field("oid") String oid, @Field("target") String target);

    /**
     * force is sent as a query key while the rest are form fields. Each MentionLink becomes its
     * own link field, turned into text by the converters the Retrofit instance was built with.
     */
    @FormUrlEncoded
    @POST("v1/social/reply/{uid}")
    Observable<FlapObjectResult<Map<String, Object>>> replyToComment(@Field("oid") String oid, @Field("text") String text, @Field("link") List<MentionLink> links, @Field("parent") String parent, @Query("force") boolean force);

    /**
     * flagItem, flagItemSection and flagComment all call flagItem and differ only in which keys
     * they pass. reportUser fixes type=reportUser in the path instead.
     */
    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagItem(@Query("oid") String oid, @Query("section") String section, @Query("url") String url, @Query("type") String type);

    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagItemSection(@Query("section") String section, @Query("type") String type);

    @GET("v1/social/flagItem/{uid}")
    Observable<FlipboardBaseResponse> flagComment(@Query("oid") String oid, @Query("section") String section, @Query("url") String url, @Query("type") String type, @Query("commentid") String commentId, @Query("fuid") String fuid);

    @GET("v1/social/flagItem/{uid}?type=reportUser")
    Observable<FlipboardBaseResponse> reportUser(@Query("fuid") String fuid, @Query("section") String section);

    @FormUrlEncoded
    @POST("v1/social/lengthenURL/{uid}")
    Observable<LengthenURLResponse> lengthenUrl(@Field("url") String url);

    @FormUrlEncoded
    @POST("v1/social/shortenURL/{uid}")
    Observable<ShortenURLResponse> shortenUrl(@Field("url") String url, @Field("oid") String oid);

    /**
     * oid and vote both go as query keys on a GET.
     */
    @GET("v1/social/vote/{uid}")
    Observable<FlapObjectResult> vote(@Query("oid") String oid, @Query("vote") String vote);

    /**
     * Reuses the getMyFlipboardLists endpoint with pageKey=local fixed, adding the coordinates as
     * lat and lon.
     */
    @GET("v1/social/getMyFlipboardLists/{uid}?pageKey=local")
    Observable<NearbyLocationResponse> getNearbyLists(@Query("lat") double lat, @Query("lon") double lon);

    /**
     * This is a conditional GET. When given the ETag and date from an earlier fetch, the server
     * may answer 304 Not Modified. Wrapping the body in Response lets the caller read that status
     * and the validator headers as a normal emission rather than an error. Null validators drop
     * their headers, and extraParams adds free-form query keys.
     */
    @GET("v1/static/{fileName}")
    Observable<Response<ResponseBody>> getStaticFileWithHeaders(@Path("fileName") String fileName, @Header("If-None-Match") String ifNoneMatch, @Header("If-Modified-Since") String ifModifiedSince, @Query("lang") String lang, @Query("locale") String locale, @QueryMap Map<String, Object> extraParams);

    /**
     * Makes the same request as getStaticFileWithHeaders without extraParams. It returns a Call,
     * which the caller can execute synchronously or enqueue, and which must not run twice without
     * clone().
     */
    @GET("v1/static/{fileName}")
    Call<ResponseBody> getStaticFile(@Path("fileName") String fileName, @Header("If-None-Match") String ifNoneMatch, @Header("If-Modified-Since") String ifModifiedSince, @Query("lang") String lang, @Query("locale") String locale);

    /**
     * The file name and premium=1 are fixed, and the JSON body is parsed straight into
     * ConfigContentGuide.
     */
    @GET("v1/static/contentGuide.json?premium=1")
    Observable<ConfigContentGuide> getContentGuide();

    /**
     * service is posted as the only form field.
     */
    @FormUrlEncoded
    @POST("v1/social/unreadCount/{uid}")
    Observable<UnreadNotificationsResponse> getUnreadCount(@Field("service") String service);

    @GET("v1/bellnotifications/subscriptions/{uid}")
    Observable<SubscribedMagazinesResponse> getSubscribedMagazines();

    /** Subscribes the user to the notifications of the magazine with this id. */
    @GET("v1/bellnotifications/subscribe/{uid}")
    Observable<FlipboardBaseResponse> subscribeToMagazine(@Query("magazineId") String magazineId);

    @GET("v1/social/getMyThanksLists/{uid}")
    Observable<MyListResult> getThanksLists(@Query("pageKey") String pageKey);

    @GET("v1/flipboard/sectionContentGuide/{uid}")
    Observable<ContentGuideResponse> getSectionContentGuide(@Query("section") String section);

    @GET("v1/flipboard/recommendBoards/{uid}?injectLocal=true")
    Observable<RecommendedBoards> getRecommendedBoards();

    /**
     * Lists the magazines a user owns. getContributorMagazines below makes the same kind of query
     * keyed by contributor instead.
     */
    @GET("v1/curator/magazines/{uid}")
    Observable<MagazineListResult> getMagazines(@Query("ownerid") String ownerId);

    @GET("v1/curator/contributorMagazines/{uid}")
    Observable<MagazineListResult> getContributorMagazines(@Query("contributorid") String contributorId);

    /**
     * Both community calls pass the key as given; ownerid and target are not validated here.
     */
    @GET("v1/community/member/{uid}")
    Observable<CommunityListResult> getCommunityMembers(@Query("ownerid") String ownerId);

    @GET("v1/community/unjoin/{uid}")
    Observable<CommunityListResult> leaveCommunity(@Query("target") String target);

    /** Every user comm (tips, dialogs, education pages) the server has for the user. */
    @GET("v1/users/userComms/{uid}")
    Observable<UserCommsResponse> getEdus();

    /** The user comm with the given id, as the only result (none when the server has no such item). */
    @GET("v1/users/userComms/{uid}")
    Observable<UserCommsResponse> getUserComms(@Query("id") String id);

    /**
     * The invite token travels as a query key together with the magazine target.
     */
    @GET("v1/curator/acceptContributorInvite/{uid}")
    Observable<AcceptInviteResponse> acceptContributorInvite(@Query("target") String target, @Query("inviteToken") String inviteToken);

    /**
     * The leading slash makes this path resolve from the host root, dropping any path segment of
     * the base URL; getEduUsersByIds does the same.
     */
    @GET("/v1/users/edu")
    Observable<UserCommsResponse> getEduUsers();

    /**
     * Each id in the varargs array becomes a separate edu_id key. An empty array sends none, which
     * gives the same request as getEduUsers.
     */
    @GET("/v1/users/edu")
    Observable<UserCommsResponse> getEduUsersByIds(@Query("edu_id") String... eduIds);

    /**
     * service=flipboard is fixed in the path, and a null pageKey is left out of the query.
     */
    @GET("v1/social/followers/{uid}?service=flipboard")
    Observable<UserListResult> getFollowers(@Query("serviceUserid") String serviceUserId, @Query("pageKey") String pageKey);

    /**
     * Each oid in the list becomes a repeated oid key, so one request covers several items. global
     * is always sent.
     */
    @GET("v1/social/commentary/{uid}")
    Observable<CommentaryResult<FeedItem>> getCommentary(@Query("oid") List<String> oids, @Query("global") boolean global);

    /**
     * Takes the same repeated oid keys as getCommentary, without the global flag.
     */
    @GET("v1/social/activity/{uid}")
    Observable<CommentaryResult<FeedItem>> getActivity(@Query("oid") List<String> oids);

    @GET("v1/packages/listPackages/{uid}")
    Observable<ListStoryboardsResponse> listPackages();

    @GET("v1/social/comments/{uid}")
    Observable<CommentaryResult> getComments(@Query("oid") String oid);

    @GET("v1/social/blocks/{uid}")
    Observable<BlockedUsersResponse> getBlockedUsers(@Query("service") String service);

    /**
     * version and localTime both go as numeric query keys.
     */
    @GET("v1/userstate/getCarouselFavorites/{uid}")
    Observable<FavoritesResponse> getCarouselFavorites(@Query("version") int version, @Query("localTime") long localTime);

    /**
     * addCarouselFavorites and addCarouselSection post to the same endpoint. This one sends each
     * id as a repeated sections field, while the other sends one sectionId with its title and
     * image URL. version is a query key on both, not a form field.
     */
    @FormUrlEncoded
    @POST("v1/userstate/addCarouselFavorites/{uid}")
    Observable<AddFavoritesResponse> addCarouselFavorites(@Query("version") int version, @Field("sections") List<String> sections);

    @FormUrlEncoded
    @POST("v1/userstate/addCarouselFavorites/{uid}")
    Observable<AddFavoritesResponse> addCarouselSection(@Query("version") int version, @Field("sectionId") String sectionId, @Field("title") String title, @Field("imageURL") String imageUrl);

    /**
     * Each id to remove becomes a repeated sections field, with version again in the query.
     */
    @FormUrlEncoded
    @POST("v1/userstate/removeCarouselFavorites/{uid}")
    Observable<FlapObjectResult> removeCarouselFavorites(@Query("version") int version, @Field("sections") List<String> sections);

    /**
     * Moves one favorite from fromIndex to toIndex, and both indices and version are always sent.
     */
    @FormUrlEncoded
    @POST("v1/userstate/moveCarouselFavorite/{uid}")
    Observable<FlapObjectResult> moveCarouselFavorite(@Query("version") int version, @Field("fromIndex") int fromIndex, @Field("toIndex") int toIndex);

    /**
     * Both opt-out methods post to optoutCarouselFavorite. This one sends each element as a
     * removeSections field, while optOutCarouselSections sends addSections fields.
     */
    @FormUrlEncoded
    @POST("v1/userstate/optoutCarouselFavorite/{uid}")
    Observable<FavoritesResponse> optOutCarouselFavorites(@Field("removeSections") Iterable<String> removeSections);

    @FormUrlEncoded
    @POST("v1/userstate/optoutCarouselFavorite/{uid}")
    Observable<FavoritesResponse> optOutCarouselSections(@Field("addSections") Iterable<String> addSections);

    /**
     * Takes no parameters, and the payload of the result is a String.
     */
    @GET("v1/social/reserveURL/{uid}")
    Observable<FlapObjectResult<String>> reserveUrl();

    /**
     * Unlike createBoard, this sends title, rootTopic and the sections as query keys on a GET,
     * with each section as a repeated addSection key.
     */
    @GET("v1/flipboard/createBoard/{uid}")
    Observable<BoardsResponse> createBoardWithTopic(@Query("title") String title, @Query("rootTopic") String rootTopic, @Query("addSection") List<String> addSections);

    /**
     * Sends title, description and repeated addSection entries as form fields.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/createBoard/{uid}")
    Observable<BoardsResponse> createBoard(@Field("title") String title, @Field("description") String description, @Field("addSection") List<String> addSections);

    /**
     * All updateBoard methods share one endpoint and send boardId and version. They differ in
     * which of addSection, removeSection, addMagazines, addExclusion, removeExclusion and ranking
     * they add, and lists become repeated keys.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardInfo(@Query("boardId") String boardId, @Query("title") String title, @Query("description") String description, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardSection(@Query("boardId") String boardId, @Query("addSection") String addSection, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardSections(@Query("boardId") String boardId, @Query("addSection") List<String> addSections, @Query("removeSection") List<String> removeSections, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardMagazines(@Query("boardId") String boardId, @Query("addMagazines") List<String> addMagazines, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> removeBoardSection(@Query("boardId") String boardId, @Query("removeSection") String removeSection, @Query("version") int version);

    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> addBoardExclusion(@Query("boardId") String boardId, @Query("addExclusion") String addExclusion, @Query("version") int version);

    /**
     * Removes sections and adds exclusions in the same request, so both changes come back in one
     * BoardsResponse.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoardRemoveSections(@Query("boardId") String boardId, @Query("removeSection") List<String> removeSections, @Query("addExclusion") List<String> addExclusions, @Query("version") int version);

    /**
     * A null ranking or an empty exclusion list leaves that key out while the other keys are still
     * sent.
     */
    @GET("v1/flipboard/updateBoard/{uid}")
    Observable<BoardsResponse> updateBoard(@Query("boardId") String boardId, @Query("addExclusion") List<String> addExclusions, @Query("removeExclusion") List<String> removeExclusions, @Query("ranking") String ranking, @Query("version") int version);

    /**
     * Sends no filter. getBoards below passes boardIds as one string, so several ids must already
     * be joined by the caller.
     */
    @GET("v1/flipboard/boards/{uid}")
    Observable<BoardsResponse> getAllBoards();

    @GET("v1/flipboard/boards/{uid}")
    Observable<BoardsResponse> getBoards(@Query("boardIds") String boardIds);

    /**
     * Each board id becomes a repeated boardId key, so one call can delete several boards.
     */
    @GET("v1/flipboard/deleteBoards/{uid}")
    Observable<FlipboardBaseResponse> deleteBoards(@Query("boardId") List<String> boardIds);

    /**
     * follow and unfollow take the same keys, with every user id as a repeated serviceUserid.
     */
    @GET("v1/social/follow/{uid}")
    Observable<FlapObjectResult> followUser(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username);

    @GET("v1/social/unfollow/{uid}")
    Observable<FlapObjectResult> unfollowUser(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service, @Query("username") String username);

    /**
     * like and unlike are POSTs with no body, and the item id goes in the query.
     */
    @POST("v1/social/like/{uid}")
    Observable<FlapObjectResult> like(@Query("oid") String oid);

    @POST("v1/social/unlike/{uid}")
    Observable<FlapObjectResult> unlike(@Query("oid") String oid);

    @GET("v1/flipboard/checkEmail/{uid}")
    Observable<CheckEmailResponse> checkEmail(@Query("email") String email);

    @GET("v1/flipboard/checkUsername/{uid}")
    Observable<CheckUsernameResponse> checkUsername(@Query("username") String username);

    @POST("v1/flipboard/resendLastEmailConfirmation/{uid}")
    Observable<FlapObjectResult> resendEmailConfirmation();

    /**
     * states=user and refreshFlipboard=true are fixed in the path, and revisions is always sent
     * because it is a primitive int.
     */
    @GET("v1/flipboard/userInfo/{uid}?states=user&refreshFlipboard=true")
    Observable<UserInfo> getUserInfo(@Query("revisions") int revisions);

    /**
     * The SL-Token value goes in a request header rather than the form, and a null token drops
     * that header.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/connect/{uid}")
    Observable<UserInfo> connectAccount(@Field("email") String email, @Field("realName") String realName, @Field("password") String password, @Field("image") String image, @Field("from") String from, @Header("SL-Token") String slToken);

    /**
     * connectSso and loginWithSso send identical fields and differ only in the endpoint.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/connectWithSSOWithToken/{uid}")
    Observable<UserInfo> connectSso(@Field("service") String service, @Field("access_token") String accessToken, @Field("tokenType") String tokenType, @Field("api_server_url") String apiServerUrl);

    @FormUrlEncoded
    @POST("v1/flipboard/loginWithSSOWithToken/{uid}")
    Observable<UserInfo> loginWithSso(@Field("service") String service, @Field("access_token") String accessToken, @Field("tokenType") String tokenType, @Field("api_server_url") String apiServerUrl);

    @FormUrlEncoded
    @POST("v1/flipboard/loginWithToken/{uid}")
    Observable<UserInfo> loginWithToken(@Field("service") String service, @Field("access_token") String accessToken, @Field("tokenType") String tokenType);

    /**
     * unregisterNotification passes the user id explicitly as well as the registration id, while
     * registerNotification passes only the registration id.
     */
    @GET("v1/social/unregisterNotification/{uid}")
    Observable<FlapObjectResult> unregisterNotification(@Query("userid") String userId, @Query("registrationId") String registrationId);

    @GET("v1/social/registerNotification/{uid}")
    Observable<FlapObjectResult> registerNotification(@Query("registrationId") String registrationId);

    @GET("v1/community/join/{uid}")
    Observable<CommunityListResult> joinCommunity(@Query("target") String target);

    /**
     * width, height and reserved are query keys, while the image bytes go in the body as given.
     */
    @POST("v1/social/imageURL/{uid}")
    Observable<FlapObjectResult<String>> getSocialImageUrl(@Query("width") int width, @Query("height") int height, @Query("reserved") String reserved, @Body RequestBody body);

    /**
     * Uses the same members endpoint as getCommunityMembersPage with filter=experts fixed, and
     * both page through results with limit and pageKey.
     */
    @GET("v1/community/members/{uid}?filter=experts")
    Observable<ContributorsResponse> getExpertMembers(@Query("target") String target, @Query("limit") int limit, @Query("pageKey") String pageKey);

    @GET("v1/community/members/{uid}")
    Observable<ContributorsResponse> getCommunityMembersPage(@Query("target") String target, @Query("limit") int limit, @Query("pageKey") String pageKey);

    @GET("v1/flipboard/customizeBoard/{uid}")
    Observable<CustomizeBoardResponse> getCustomizeBoard(@Query("topicId") String topicId);

    /** The magazine that [target] names (its target or remote id), as the only entry of the list. */
    @GET("v1/curator/magazine/{uid}")
    Observable<MagazineListResult> getMagazine(@Query("target") String target);

    /** Follows the magazine [target] for the user [userId] (the user or one of its contributors). */
    @GET("v1/curator/followMagazine/{uid}")
    Observable<java.util.Map<String, Object>> followMagazine(@Query("target") String target, @Query("userid") String userId);

    /** Takes the contributor [contributorId] off the magazine [target]. */
    @GET("v1/curator/removeContributor/{uid}")
    Observable<java.util.Map<String, Object>> removeContributor(@Query("target") String target, @Query("contributorid") String contributorId);

    /** A new contributor invite to the magazine [target]: the result is the link that carries it. */
    @GET("v1/curator/createContributorInvite/{uid}")
    Observable<FlapObjectResult<String>> createContributorInvite(@Query("target") String target);

    /** Stops the notifications of the magazine with this id. */
    @GET("v1/bellnotifications/unsubscribe/{uid}")
    Observable<FlipboardBaseResponse> unsubscribeFromMagazine(@Query("magazineId") String magazineId);

    @GET("v1/curator/magazineContributors/{uid}")
    Observable<ContributorsResponse> getMagazineContributors(@Query("sectionid") String sectionId);

    // The "value" parameters follow the order of the "key" entries in the query string.
    @GET("v1/curator/editMagazine/{uid}?key=magazineVisibility&key=title&key=description&key=magazineContributorsCanInviteOthers")
    Observable<FlipboardBaseResponse> editMagazine(@Query("target") String target, @Query("value") String visibility, @Query("value") String title, @Query("value") String description, @Query("value") boolean contributorsCanInviteOthers);

    /**
     * Uses the editMagazine endpoint with the single key magazinePinnedItem, so only the pinned
     * item changes.
     */
    @GET("v1/curator/editMagazine/{uid}?key=magazinePinnedItem")
    Observable<FlipboardBaseResponse> editMagazinePinnedItem(@Query("target") String target, @Query("value") String pinnedItem);

    /**
     * Both ids go as form fields, with moveId placed after anchorId.
     */
    @FormUrlEncoded
    @POST("v1/curator/moveMagazineAfterMagazine/{uid}")
    Observable<FlapObjectResult> moveMagazineAfter(@Field("moveId") String moveId, @Field("anchorId") String anchorId);

    /**
     * Each target and each MentionLink becomes its own repeated form field, and the payload of the
     * result is a String.
     */
    @FormUrlEncoded
    @POST("v1/social/compose/{uid}")
    Observable<FlapObjectResult<String>> composePost(@Field("message") String message, @Field("service") String service, @Field("url") String url, @Field("sectionid") String sectionId, @Field("target") List<String> targets, @Field("link") List<MentionLink> links);

    @Multipart
    @PUT
    Observable<Response<ResponseBody>> uploadAdScreenshot(@Url String url, @Header("Cookie") Set<String> cookies, @Part("screenshot.jpg") RequestBody screenshot, @Part("ad.json") RequestBody ad, @Part("metadata.json") RequestBody metadata);

    /**
     * Sends title, description and visibility as form fields, and parses the reply into
     * CreateMagazineResponse.
     */
    @FormUrlEncoded
    @POST("v1/curator/createMagazine/{uid}")
    Observable<CreateMagazineResponse> createMagazine(@Field("title") String title, @Field("description") String description, @Field("magazineVisibility") String magazineVisibility);

    /**
     * The query keys describe the report, and the wrapper object is serialized into the body by
     * the configured converter.
     */
    @POST("v1/social/flagAd/{uid}")
    Observable<AdReportResponse> flagAd(@Query("queryId") String queryId, @Query("section") String section, @Query("type") String type, @Query("needsSignedUrl") boolean needsSignedUrl, @Body AdReportingBodyFlapWrapper body);

    /**
     * Has no user segment in its path, and the email goes as a query key on a POST with no body.
     */
    @POST("v1/flipboard/requestMagicLink")
    Observable<FlapObjectResult> requestMagicLink(@Query("email") String email);

    /**
     * The user slot in the path is a literal 0, and email and token travel as query keys.
     */
    @POST("v1/flipboard/loginWithMagicLink/0")
    Observable<UserInfo> loginWithMagicLink(@Query("email") String email, @Query("token") String token);

    /**
     * ts carries the timestamp as a number, and undo is always sent as true or false.
     */
    @GET("v1/flipboard/negativePreferences/{uid}")
    Observable<FlapObjectResult> sendNegativePreference(@Query("type") String type, @Query("entity") String entity, @Query("context") String context, @Query("ts") long timestamp, @Query("undo") boolean undo);

    /**
     * block and unblock take the same keys, with each user id as a repeated serviceUserid.
     */
    @GET("v1/social/unblock/{uid}")
    Observable<FlapObjectResult> unblockUsers(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

    @GET("v1/social/block/{uid}")
    Observable<FlapObjectResult> blockUsers(@Query("serviceUserid") List<String> serviceUserIds, @Query("service") String service);

    @POST("v1/users/updateFeed/{uid}")
    @Streaming
    Observable<ResponseBody> updateFeedAuto(@Query("sections") String sections, @Query("wasAutoRefresh") boolean wasAutoRefresh, @Query("limit") int limit, @Query("coverSections") String coverSections, @Query("ngl") boolean ngl, @QueryMap Map<String, Object> extraParams, @Body RequestBody body);

    /**
     * pageKey is marked encoded, so it goes into the URL exactly as given and the caller must pass
     * an already percent-encoded value.
     */
    @POST("v1/users/updateFeed/{uid}")
    @Streaming
    Observable<ResponseBody> updateFeedWithLimit(@Query("sections") String sections, @Query("limit") int limit, @Query(encoded = true, value = "pageKey") String pageKey, @Query("ngl") boolean ngl);

    @GET("v1/users/updateFeed/{uid}")
    Observable<ResponseBody> getUpdatedFeed(@Query("sections") String sections);

    /**
     * searchSectionsByQuery and searchSectionsMedium return the raw body for the caller to parse.
     * searchSections and searchSectionsWithCount add nostream=true and receive a parsed
     * SearchResultStream.
     */
    @GET("v1/social/sectionSearch/{uid}")
    Observable<ResponseBody> searchSectionsByQuery(@Query("q") String query);

    @GET("v1/social/sectionSearch/{uid}?categories=medium2")
    Observable<ResponseBody> searchSectionsMedium(@Query("q") String query, @Query("see_more") String seeMore);

    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    Observable<SearchResultStream> searchSections(@Query("q") String query, @Query("see_more") String seeMore);

    /** Typeahead: a flat list of sections whose names match what was typed so far. */
    @GET("v1/social/sectionSearch/{uid}")
    Observable<SectionSearchResponse> typeaheadSearch(@Query("q") String query, @Query("type") String type);

    /**
     * A null aggregateResultCount drops that key, which makes the request equal to searchSections
     * without see_more.
     */
    @GET("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    Observable<SearchResultStream> searchSectionsWithCount(@Query("q") String query, @Query("aggregate_result_count") Integer aggregateResultCount);

    /**
     * nostream=1 and flushCache=1 are fixed here, and the body is read whole and parsed into
     * FeedItemStream rather than streamed.
     */
    @POST("v1/users/updateFeed/{uid}?nostream=1&flushCache=1")
    Observable<FeedItemStream> updateFeedNoStream(@Query("sections") String sections);

    /**
     * forgetCurrentAccount is a boxed Boolean, so passing null leaves that field out of the form.
     */
    @FormUrlEncoded
    @POST("v1/flipboard/login/{uid}")
    Observable<UserInfo> login(@Field("username") String username, @Field("password") String password, @Field("forgetCurrentAccount") Boolean forgetCurrentAccount);

    @POST("v1/flipboard/logout/{uid}")
    Observable<Object> logout();

    /**
     * The avatar bytes go in the body as given, type=Avatar is fixed, and the payload of the
     * result is a String.
     */
    @POST("v1/flipboard/uploadImage/{uid}?type=Avatar")
    Observable<FlapObjectResult<String>> uploadAvatar(@Body RequestBody body);
}
