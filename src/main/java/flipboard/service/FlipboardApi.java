package flipboard.service;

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
import flipboard.model.ListStoryboardsResponse;
import flipboard.model.MagazineListResult;
import flipboard.model.MentionLink;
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
import flipboard.model.flapresponse.UnreadNotificationsResponse;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jn.u_2;

import mn.c_2;
import mn.e_2;
import mn.f_2;
import mn.i_2;
import mn.k_2;
import mn.o_2;
import mn.p_2;
import mn.s_2;
import mn.t_2;
import mn.w_2;

import sm.c0_2;

/**
 * Each path carries a {uid} placeholder unless noted. Several methods share one path and differ
 * only in which fields they send, so a new variant can reuse a path with a new parameter set.
 */
public interface FlipboardApi {
    @e_2
    @o_2("v1/flipboard/changePassword/{uid}")
    fk.l_2<FlipboardBaseResponse> changePassword(@c_2("password") String password, @c_2("newPassword") String newPassword);

    @e_2
    @o_2("v1/flipboard/updateAccount/{uid}")
    fk.l_2<UserInfo> updateAccount(@c_2("email") String email, @c_2("password") String password);

    @e_2
    @o_2("v1/flipboard/updateAccountProfile/{uid}")
    fk.l_2<UserInfo> updateAccountProfile(@c_2("realName") String realName, @c_2("image") String image, @c_2("description") String description, @c_2("username") String username, @c_2("generateUsername") boolean generateUsername);

    /**
     * Uses the same path as updateAccountProfile but sends only the privateProfile field.
     */
    @e_2
    @o_2("v1/flipboard/updateAccountProfile/{uid}")
    fk.l_2<UserInfo> setPrivateProfile(@c_2("privateProfile") boolean privateProfile);

    @e_2
    @o_2("v1/flipboard/updateEmail/{uid}")
    fk.l_2<FlapObjectResult<String>> updateEmail(@c_2("email") String email);

    @e_2
    @o_2("v1/social/shortenSection/{uid}")
    fk.l_2<ShortenSectionResponse> shortenSection(@c_2("sectionid") String sectionId, @c_2("title") String title, @c_2("imageURL") String imageUrl, @c_2("createAction") String createAction, @c_2("event_data.rootTopic") String rootTopic);

    /**
     * The headers declare the body as deflate-compressed, UTF-8 form data, so the body passed in
     * must already be in that form. revision is boxed so a caller can pass null.
     */
    @k_2({"Content-Encoding: deflate", "Content-Type: application/x-www-form-urlencoded;charset=UTF-8"})
    @o_2("v1/social/putState/{uid}?type=user")
    fk.l_2<UserState> putUserState(@t_2("userid") long userId, @t_2("revision") Integer revision, @mn.a_2 c0_2 body);

    /**
     * revision is boxed so a caller can pass null.
     */
    @f_2("v1/social/getState/{uid}?type=user")
    fk.l_2<UserState> getUserState(@t_2("revision") Integer revision);

    @e_2
    @o_2("v1/social/replyRemove/{uid}")
    fk.l_2<FlapObjectResult<Map<String, Object>>> removeReply(@c_2("oid") String oid, @c_2("target") String target);

    /**
     * force goes in the query string, while the other values go in the request fields.
     */
    @e_2
    @o_2("v1/social/reply/{uid}")
    fk.l_2<FlapObjectResult<Map<String, Object>>> replyToComment(@c_2("oid") String oid, @c_2("text") String text, @c_2("link") List<MentionLink> links, @c_2("parent") String parent, @t_2("force") boolean force);

    /**
     * flagItem, flagItemSection, flagComment and reportUser share one path. They differ only in
     * the values sent, and type selects what is being flagged.
     */
    @f_2("v1/social/flagItem/{uid}")
    fk.l_2<FlipboardBaseResponse> flagItem(@t_2("oid") String oid, @t_2("section") String section, @t_2("url") String url, @t_2("type") String type);

    @f_2("v1/social/flagItem/{uid}")
    fk.l_2<FlipboardBaseResponse> flagItemSection(@t_2("section") String section, @t_2("type") String type);

    @f_2("v1/social/flagItem/{uid}")
    fk.l_2<FlipboardBaseResponse> flagComment(@t_2("oid") String oid, @t_2("section") String section, @t_2("url") String url, @t_2("type") String type, @t_2("commentid") String commentId, @t_2("fuid") String fuid);

    /**
     * type is fixed to reportUser in the path, so this call takes no type parameter.
     */
    @f_2("v1/social/flagItem/{uid}?type=reportUser")
    fk.l_2<FlipboardBaseResponse> reportUser(@t_2("fuid") String fuid, @t_2("section") String section);

    @e_2
    @o_2("v1/social/lengthenURL/{uid}")
    fk.l_2<LengthenURLResponse> lengthenUrl(@c_2("url") String url);

    @e_2
    @o_2("v1/social/shortenURL/{uid}")
    fk.l_2<ShortenURLResponse> shortenUrl(@c_2("url") String url, @c_2("oid") String oid);

    @f_2("v1/social/vote/{uid}")
    fk.l_2<FlapObjectResult> vote(@t_2("oid") String oid, @t_2("vote") String vote);

    /**
     * pageKey=local is fixed in the path, and lat and lon supply the location.
     */
    @f_2("v1/social/getMyFlipboardLists/{uid}?pageKey=local")
    fk.l_2<NearbyLocationResponse> getNearbyLists(@t_2("lat") double lat, @t_2("lon") double lon);

    /**
     * If-None-Match and If-Modified-Since are standard HTTP conditional headers. Passing the last
     * known entity tag or date lets the server answer 304 Not Modified instead of resending the
     * file.
     */
    @f_2("v1/static/{fileName}")
    fk.l_2<u_2<sm.e0_2>> getStaticFileWithHeaders(@s_2("fileName") String fileName, @i_2("If-None-Match") String ifNoneMatch, @i_2("If-Modified-Since") String ifModifiedSince, @t_2("lang") String lang, @t_2("locale") String locale, @mn.u_2 Map<String, Object> extraParams);

    /**
     * Takes the same parameters as getStaticFileWithHeaders except extraParams, and returns a
     * different call type.
     */
    @f_2("v1/static/{fileName}")
    jn.b_2<sm.e0_2> getStaticFile(@s_2("fileName") String fileName, @i_2("If-None-Match") String ifNoneMatch, @i_2("If-Modified-Since") String ifModifiedSince, @t_2("lang") String lang, @t_2("locale") String locale);

    @f_2("v1/static/contentGuide.json?premium=1")
    fk.l_2<ConfigContentGuide> getContentGuide();

    @e_2
    @o_2("v1/social/unreadCount/{uid}")
    fk.l_2<UnreadNotificationsResponse> getUnreadCount(@c_2("service") String service);

    @f_2("v1/social/getMyThanksLists/{uid}")
    fk.l_2<MyListResult> getThanksLists(@t_2("pageKey") String pageKey);

    @f_2("v1/flipboard/sectionContentGuide/{uid}")
    fk.l_2<ContentGuideResponse> getSectionContentGuide(@t_2("section") String section);

    @f_2("v1/flipboard/recommendBoards/{uid}?injectLocal=true")
    fk.l_2<RecommendedBoards> getRecommendedBoards();

    @f_2("v1/curator/magazines/{uid}")
    fk.l_2<MagazineListResult> getMagazines(@t_2("ownerid") String ownerId);

    @f_2("v1/curator/contributorMagazines/{uid}")
    fk.l_2<MagazineListResult> getContributorMagazines(@t_2("contributorid") String contributorId);

    @f_2("v1/community/member/{uid}")
    fk.l_2<CommunityListResult> getCommunityMembers(@t_2("ownerid") String ownerId);

    @f_2("v1/community/unjoin/{uid}")
    fk.l_2<CommunityListResult> leaveCommunity(@t_2("target") String target);

    @f_2("v1/curator/acceptContributorInvite/{uid}")
    fk.l_2<AcceptInviteResponse> acceptContributorInvite(@t_2("target") String target, @t_2("inviteToken") String inviteToken);

    /**
     * Unlike most paths here, this one starts with "/". Under standard URL resolution, that
     * replaces any path prefix of the base URL rather than appending to it.
     */
    @f_2("/v1/users/edu")
    fk.l_2<UserCommsResponse> getEduUsers();

    /**
     * Same path as getEduUsers, with any number of ids given under edu_id.
     */
    @f_2("/v1/users/edu")
    fk.l_2<UserCommsResponse> getEduUsersByIds(@t_2("edu_id") String... eduIds);

    @f_2("v1/social/followers/{uid}?service=flipboard")
    fk.l_2<UserListResult> getFollowers(@t_2("serviceUserid") String serviceUserId, @t_2("pageKey") String pageKey);

    /**
     * oids is a list sent under the single name oid.
     */
    @f_2("v1/social/commentary/{uid}")
    fk.l_2<CommentaryResult<FeedItem>> getCommentary(@t_2("oid") List<String> oids, @t_2("global") boolean global);

    @f_2("v1/social/activity/{uid}")
    fk.l_2<CommentaryResult<FeedItem>> getActivity(@t_2("oid") List<String> oids);

    @f_2("v1/packages/listPackages/{uid}")
    fk.l_2<ListStoryboardsResponse> listPackages();

    @f_2("v1/social/comments/{uid}")
    fk.l_2<CommentaryResult> getComments(@t_2("oid") String oid);

    @f_2("v1/social/blocks/{uid}")
    fk.l_2<BlockedUsersResponse> getBlockedUsers(@t_2("service") String service);

    /**
     * Every carousel favorites call sends a version number.
     */
    @f_2("v1/userstate/getCarouselFavorites/{uid}")
    fk.l_2<FavoritesResponse> getCarouselFavorites(@t_2("version") int version, @t_2("localTime") long localTime);

    /**
     * addCarouselFavorites and addCarouselSection share this path. One sends a list of section
     * ids, the other a single section with its title and image.
     */
    @e_2
    @o_2("v1/userstate/addCarouselFavorites/{uid}")
    fk.l_2<AddFavoritesResponse> addCarouselFavorites(@t_2("version") int version, @c_2("sections") List<String> sections);

    @e_2
    @o_2("v1/userstate/addCarouselFavorites/{uid}")
    fk.l_2<AddFavoritesResponse> addCarouselSection(@t_2("version") int version, @c_2("sectionId") String sectionId, @c_2("title") String title, @c_2("imageURL") String imageUrl);

    @e_2
    @o_2("v1/userstate/removeCarouselFavorites/{uid}")
    fk.l_2<FlapObjectResult> removeCarouselFavorites(@t_2("version") int version, @c_2("sections") List<String> sections);

    @e_2
    @o_2("v1/userstate/moveCarouselFavorite/{uid}")
    fk.l_2<FlapObjectResult> moveCarouselFavorite(@t_2("version") int version, @c_2("fromIndex") int fromIndex, @c_2("toIndex") int toIndex);

    /**
     * Both opt-out calls share this path. This one sends removeSections, and
     * optOutCarouselSections sends addSections.
     */
    @e_2
    @o_2("v1/userstate/optoutCarouselFavorite/{uid}")
    fk.l_2<FavoritesResponse> optOutCarouselFavorites(@c_2("removeSections") Iterable<String> removeSections);

    @e_2
    @o_2("v1/userstate/optoutCarouselFavorite/{uid}")
    fk.l_2<FavoritesResponse> optOutCarouselSections(@c_2("addSections") Iterable<String> addSections);

    @f_2("v1/social/reserveURL/{uid}")
    fk.l_2<FlapObjectResult<String>> reserveUrl();

    /**
     * Same path as createBoard, but this variant sends title, rootTopic and sections in the query
     * string and has no description.
     */
    @f_2("v1/flipboard/createBoard/{uid}")
    fk.l_2<BoardsResponse> createBoardWithTopic(@t_2("title") String title, @t_2("rootTopic") String rootTopic, @t_2("addSection") List<String> addSections);

    @e_2
    @o_2("v1/flipboard/createBoard/{uid}")
    fk.l_2<BoardsResponse> createBoard(@c_2("title") String title, @c_2("description") String description, @c_2("addSection") List<String> addSections);

    /**
     * All updateBoard variants share one path and always send version. Each sends only the add,
     * remove, exclusion or ranking values it names.
     */
    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> updateBoardInfo(@t_2("boardId") String boardId, @t_2("title") String title, @t_2("description") String description, @t_2("version") int version);

    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> updateBoardSection(@t_2("boardId") String boardId, @t_2("addSection") String addSection, @t_2("version") int version);

    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> updateBoardSections(@t_2("boardId") String boardId, @t_2("addSection") List<String> addSections, @t_2("removeSection") List<String> removeSections, @t_2("version") int version);

    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> updateBoardMagazines(@t_2("boardId") String boardId, @t_2("addMagazines") List<String> addMagazines, @t_2("version") int version);

    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> removeBoardSection(@t_2("boardId") String boardId, @t_2("removeSection") String removeSection, @t_2("version") int version);

    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> addBoardExclusion(@t_2("boardId") String boardId, @t_2("addExclusion") String addExclusion, @t_2("version") int version);

    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> updateBoardRemoveSections(@t_2("boardId") String boardId, @t_2("removeSection") List<String> removeSections, @t_2("addExclusion") List<String> addExclusions, @t_2("version") int version);

    @f_2("v1/flipboard/updateBoard/{uid}")
    fk.l_2<BoardsResponse> updateBoard(@t_2("boardId") String boardId, @t_2("addExclusion") List<String> addExclusions, @t_2("removeExclusion") List<String> removeExclusions, @t_2("ranking") String ranking, @t_2("version") int version);

    @f_2("v1/flipboard/boards/{uid}")
    fk.l_2<BoardsResponse> getAllBoards();

    /**
     * boardIds is a single string, unlike deleteBoards, which takes a list.
     */
    @f_2("v1/flipboard/boards/{uid}")
    fk.l_2<BoardsResponse> getBoards(@t_2("boardIds") String boardIds);

    @f_2("v1/flipboard/deleteBoards/{uid}")
    fk.l_2<FlipboardBaseResponse> deleteBoards(@t_2("boardId") List<String> boardIds);

    @f_2("v1/social/follow/{uid}")
    fk.l_2<FlapObjectResult> followUser(@t_2("serviceUserid") List<String> serviceUserIds, @t_2("service") String service, @t_2("username") String username);

    @f_2("v1/social/unfollow/{uid}")
    fk.l_2<FlapObjectResult> unfollowUser(@t_2("serviceUserid") List<String> serviceUserIds, @t_2("service") String service, @t_2("username") String username);

    @o_2("v1/social/like/{uid}")
    fk.l_2<FlapObjectResult> like(@t_2("oid") String oid);

    @o_2("v1/social/unlike/{uid}")
    fk.l_2<FlapObjectResult> unlike(@t_2("oid") String oid);

    @f_2("v1/flipboard/checkEmail/{uid}")
    fk.l_2<CheckEmailResponse> checkEmail(@t_2("email") String email);

    @f_2("v1/flipboard/checkUsername/{uid}")
    fk.l_2<CheckUsernameResponse> checkUsername(@t_2("username") String username);

    @o_2("v1/flipboard/resendLastEmailConfirmation/{uid}")
    fk.l_2<FlapObjectResult> resendEmailConfirmation();

    /**
     * states=user and refreshFlipboard=true are fixed in the path. Only the revisions count
     * varies.
     */
    @f_2("v1/flipboard/userInfo/{uid}?states=user&refreshFlipboard=true")
    fk.l_2<UserInfo> getUserInfo(@t_2("revisions") int revisions);

    @e_2
    @o_2("v1/flipboard/connect/{uid}")
    fk.l_2<UserInfo> connectAccount(@c_2("email") String email, @c_2("realName") String realName, @c_2("password") String password, @c_2("image") String image, @c_2("from") String from, @i_2("SL-Token") String slToken);

    /**
     * connectSso and loginWithSso send the same four fields and differ only in path.
     */
    @e_2
    @o_2("v1/flipboard/connectWithSSOWithToken/{uid}")
    fk.l_2<UserInfo> connectSso(@c_2("service") String service, @c_2("access_token") String accessToken, @c_2("tokenType") String tokenType, @c_2("api_server_url") String apiServerUrl);

    @e_2
    @o_2("v1/flipboard/loginWithSSOWithToken/{uid}")
    fk.l_2<UserInfo> loginWithSso(@c_2("service") String service, @c_2("access_token") String accessToken, @c_2("tokenType") String tokenType, @c_2("api_server_url") String apiServerUrl);

    @e_2
    @o_2("v1/flipboard/loginWithToken/{uid}")
    fk.l_2<UserInfo> loginWithToken(@c_2("service") String service, @c_2("access_token") String accessToken, @c_2("tokenType") String tokenType);

    @f_2("v1/social/unregisterNotification/{uid}")
    fk.l_2<FlapObjectResult> unregisterNotification(@t_2("userid") String userId, @t_2("registrationId") String registrationId);

    @f_2("v1/social/registerNotification/{uid}")
    fk.l_2<FlapObjectResult> registerNotification(@t_2("registrationId") String registrationId);

    @f_2("v1/community/join/{uid}")
    fk.l_2<CommunityListResult> joinCommunity(@t_2("target") String target);

    @o_2("v1/social/imageURL/{uid}")
    fk.l_2<FlapObjectResult<String>> getSocialImageUrl(@t_2("width") int width, @t_2("height") int height, @t_2("reserved") String reserved, @mn.a_2 c0_2 body);

    /**
     * Same path as getCommunityMembersPage, with filter=experts fixed in the query string.
     */
    @f_2("v1/community/members/{uid}?filter=experts")
    fk.l_2<ContributorsResponse> getExpertMembers(@t_2("target") String target, @t_2("limit") int limit, @t_2("pageKey") String pageKey);

    @f_2("v1/community/members/{uid}")
    fk.l_2<ContributorsResponse> getCommunityMembersPage(@t_2("target") String target, @t_2("limit") int limit, @t_2("pageKey") String pageKey);

    @f_2("v1/flipboard/customizeBoard/{uid}")
    fk.l_2<CustomizeBoardResponse> getCustomizeBoard(@t_2("topicId") String topicId);

    @f_2("v1/curator/magazineContributors/{uid}")
    fk.l_2<ContributorsResponse> getMagazineContributors(@t_2("sectionid") String sectionId);

    // The "value" parameters follow the order of the "key" entries in the query string.
    @f_2("v1/curator/editMagazine/{uid}?key=magazineVisibility&key=title&key=description&key=magazineContributorsCanInviteOthers")
    fk.l_2<FlipboardBaseResponse> editMagazine(@t_2("target") String target, @t_2("value") String visibility, @t_2("value") String title, @t_2("value") String description, @t_2("value") boolean contributorsCanInviteOthers);

    /**
     * The key is fixed to magazinePinnedItem, so the single value is the pinned item.
     */
    @f_2("v1/curator/editMagazine/{uid}?key=magazinePinnedItem")
    fk.l_2<FlipboardBaseResponse> editMagazinePinnedItem(@t_2("target") String target, @t_2("value") String pinnedItem);

    @e_2
    @o_2("v1/curator/moveMagazineAfterMagazine/{uid}")
    fk.l_2<FlapObjectResult> moveMagazineAfter(@c_2("moveId") String moveId, @c_2("anchorId") String anchorId);

    @e_2
    @o_2("v1/social/compose/{uid}")
    fk.l_2<FlapObjectResult<String>> composePost(@c_2("message") String message, @c_2("service") String service, @c_2("url") String url, @c_2("sectionid") String sectionId, @c_2("target") List<String> targets, @c_2("link") List<MentionLink> links);

    /**
     * No path string is given here. The three parts are named screenshot.jpg, ad.json and
     * metadata.json.
     */
    @mn.l_2
    @p_2
    fk.l_2<u_2<sm.e0_2>> uploadAdScreenshot(@mn.y_2 String url, @i_2("Cookie") Set<String> cookies, @mn.q_2("screenshot.jpg") c0_2 screenshot, @mn.q_2("ad.json") c0_2 ad, @mn.q_2("metadata.json") c0_2 metadata);

    @e_2
    @o_2("v1/curator/createMagazine/{uid}")
    fk.l_2<CreateMagazineResponse> createMagazine(@c_2("title") String title, @c_2("description") String description, @c_2("magazineVisibility") String magazineVisibility);

    @o_2("v1/social/flagAd/{uid}")
    fk.l_2<AdReportResponse> flagAd(@t_2("queryId") String queryId, @t_2("section") String section, @t_2("type") String type, @t_2("needsSignedUrl") boolean needsSignedUrl, @mn.a_2 AdReportingBodyFlapWrapper body);

    /**
     * This path has no {uid} placeholder.
     */
    @o_2("v1/flipboard/requestMagicLink")
    fk.l_2<FlapObjectResult> requestMagicLink(@t_2("email") String email);

    /**
     * The path ends in a fixed 0 instead of {uid}.
     */
    @o_2("v1/flipboard/loginWithMagicLink/0")
    fk.l_2<UserInfo> loginWithMagicLink(@t_2("email") String email, @t_2("token") String token);

    /**
     * undo is sent alongside the same type, entity and context values.
     */
    @f_2("v1/flipboard/negativePreferences/{uid}")
    fk.l_2<FlapObjectResult> sendNegativePreference(@t_2("type") String type, @t_2("entity") String entity, @t_2("context") String context, @t_2("ts") long timestamp, @t_2("undo") boolean undo);

    @f_2("v1/social/unblock/{uid}")
    fk.l_2<FlapObjectResult> unblockUsers(@t_2("serviceUserid") List<String> serviceUserIds, @t_2("service") String service);

    @f_2("v1/social/block/{uid}")
    fk.l_2<FlapObjectResult> blockUsers(@t_2("serviceUserid") List<String> serviceUserIds, @t_2("service") String service);

    /**
     * updateFeedAuto and updateFeedWithLimit share this path. Only updateFeedAuto sends a body,
     * wasAutoRefresh, coverSections and extraParams.
     */
    @o_2("v1/users/updateFeed/{uid}")
    @w_2
    fk.l_2<sm.e0_2> updateFeedAuto(@t_2("sections") String sections, @t_2("wasAutoRefresh") boolean wasAutoRefresh, @t_2("limit") int limit, @t_2("coverSections") String coverSections, @t_2("ngl") boolean ngl, @mn.u_2 Map<String, Object> extraParams, @mn.a_2 c0_2 body);

    /**
     * pageKey is flagged encoded = true, unlike every other value in this interface.
     */
    @o_2("v1/users/updateFeed/{uid}")
    @w_2
    fk.l_2<sm.e0_2> updateFeedWithLimit(@t_2("sections") String sections, @t_2("limit") int limit, @t_2(encoded = true, value = "pageKey") String pageKey, @t_2("ngl") boolean ngl);

    @f_2("v1/users/updateFeed/{uid}")
    fk.l_2<sm.e0_2> getUpdatedFeed(@t_2("sections") String sections);

    @f_2("v1/social/sectionSearch/{uid}")
    fk.l_2<sm.e0_2> searchSectionsByQuery(@t_2("q") String query);

    /**
     * searchSectionsMedium adds categories=medium2 to the plain search. The next two calls also
     * fix nostream=true and return a SearchResultStream.
     */
    @f_2("v1/social/sectionSearch/{uid}?categories=medium2")
    fk.l_2<sm.e0_2> searchSectionsMedium(@t_2("q") String query, @t_2("see_more") String seeMore);

    @f_2("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    fk.l_2<SearchResultStream> searchSections(@t_2("q") String query, @t_2("see_more") String seeMore);

    @f_2("v1/social/sectionSearch/{uid}?categories=medium2&nostream=true")
    fk.l_2<SearchResultStream> searchSectionsWithCount(@t_2("q") String query, @t_2("aggregate_result_count") Integer aggregateResultCount);

    /**
     * Unlike the other updateFeed calls, this one fixes nostream=1 and flushCache=1 and returns a
     * FeedItemStream.
     */
    @o_2("v1/users/updateFeed/{uid}?nostream=1&flushCache=1")
    fk.l_2<FeedItemStream> updateFeedNoStream(@t_2("sections") String sections);

    /**
     * forgetCurrentAccount is boxed so a caller can pass null.
     */
    @e_2
    @o_2("v1/flipboard/login/{uid}")
    fk.l_2<UserInfo> login(@c_2("username") String username, @c_2("password") String password, @c_2("forgetCurrentAccount") Boolean forgetCurrentAccount);

    @o_2("v1/flipboard/logout/{uid}")
    fk.l_2<Object> logout();

    /**
     * type=Avatar is fixed in the path, and the image travels as the body.
     */
    @o_2("v1/flipboard/uploadImage/{uid}?type=Avatar")
    fk.l_2<FlapObjectResult<String>> uploadAvatar(@mn.a_2 c0_2 body);
}
