/*
 * Runs the parser's action jobs against recorded answers and checks both sides: what each request
 * sent (path, body fields, click tracking) and what the job made of the answer. Several tests
 * chain jobs, feeding one job's result into the next. This also checks that the fields one parser
 * stores are the ones another parser reads. Inputs are written as JSON strings and turned into
 * param objects through param(), and the assertions inspect the last request made.
 */
package com.ixvonex.extractor.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.ixvonex.extractor.base.ytb.model.IBaseResponse;
import com.ixvonex.extractor.base.ytb.model.IPlaylistInfo;
import com.ixvonex.extractor.base.ytb.model.IPlaylistOption;
import com.ixvonex.extractor.base.ytb.model.IPlaylistOptionItem;
import com.ixvonex.extractor.base.ytb.model.IVideoItem;
import com.ixvonex.extractor.base.ytb.model.param.IRequestCreatePlaylistParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestDislikeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestNotInterestedParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistLikeChangeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistOptionParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestVideoPlaylistParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestWatchLaterParam;
import com.ixvonex.extractor.example.JobTestBase;
import com.ixvonex.extractor.example.JsonParams;

import org.junit.Test;

/** The playlist and video action jobs against the fixtures in resources/actions. */
public class ActionJobsTest extends JobTestBase {

    /**
     * Prefix that last().pathOnly() is compared against; it includes the host name, so each path
     * check pins both the host and the API path.
     */
    private static final String API = "/www.youtube.com/youtubei/v1/";

    @Override
    protected String dataDir() {
        return "actions";
    }

    @Test
    public void playlistInfoFirstPageThenMore() {
        // p is left unclosed so that one base can end either as a first-page request or, with
        // isRequestMore added, as a more request.
        String p = "{\"playlistUrl\":\"https://www.youtube.com/playlist?list=PLabc\",\"tabTag\":\"pl\"";
        IBaseResponse<IPlaylistInfo> first = parser.requestPlaylistInfo(param(IRequestPlaylistParam.class, p + "}"));
        // The list id PLabc from the playlist URL is expected in the body as browseId with a VL
        // prefix.
        assertEquals("VLPLabc", lastBody().get("browseId").getAsString());
        IPlaylistInfo info = first.getData();
        assertEquals(200, first.getCode());
        assertEquals("My List", info.getTitle());
        assertEquals("Owner", info.getChannelName());
        assertEquals("2 videos", info.getVideoCount());
        assertEquals("vid1", info.getVideoList().get(0).getId());
        // The first page names a next page, which the more call below depends on.
        assertTrue(info.getHasMoreVideo());
        // The info also carries the like and remove-like fields that the like job reads later in
        // this test.
        assertEquals("/youtubei/v1/like/like", info.getLikeUrl());
        assertEquals("TR", info.getRemoveLikeTrackingParams());

        IBaseResponse<IPlaylistInfo> more =
                parser.requestPlaylistInfo(param(IRequestPlaylistParam.class, p + ",\"isRequestMore\":true}"));
        // The more request sends the token and tracking taken from the previous page instead of a
        // browse id.
        assertEquals("TOKEN2", lastBody().get("continuation").getAsString());
        assertEquals("CT", lastTracking());
        assertEquals("vid2", more.getData().getVideoList().get(0).getId());
        // The second page is the last one, so the info reports no more videos.
        assertFalse(more.getData().getHasMoreVideo());

        // The info the first page returned carries the like request.
        String infoJson = JsonParams.toJson(info).toString();
        IBaseResponse<Boolean> like = parser.requestPlaylistLike(
                param(IRequestPlaylistLikeParam.class, "{\"playlistInfo\":" + infoJson + "}"));
        assertTrue(like.getData());
        assertEquals(API + "like/like", last().pathOnly());
        // target and params sit at the top level of the body, which shows the stored endpoint
        // fragment is merged into the body rather than nested under a key.
        assertEquals("PLabc", lastBody().getAsJsonObject("target").get("playlistId").getAsString());
        assertEquals("LP", lastBody().get("params").getAsString());
        assertEquals("TL", lastTracking());
    }

    /**
     * %s sets like. The two endpoints carry different params (LP, RP) and tracking (TL, TR), so
     * the assertions can tell which branch was taken.
     */
    private static final String PLAYLIST_INFO = "{\"like\":%s,"
            + "\"likeUrl\":\"/youtubei/v1/like/like\",\"likeTrackingParams\":\"TL\","
            + "\"likeEndpoint\":\"\\\"target\\\":{\\\"playlistId\\\":\\\"PLabc\\\"},\\\"params\\\":\\\"LP\\\"\","
            + "\"removeLikeUrl\":\"/youtubei/v1/like/removelike\",\"removeLikeTrackingParams\":\"TR\","
            + "\"removeLikeEndpoint\":\"{\\\"target\\\":{\\\"playlistId\\\":\\\"PLabc\\\"},\\\"params\\\":\\\"RP\\\"}\"}";

    @Test
    public void playlistLikeChangePicksRemoveWhenLikedElseLike() {
        // like true must take the remove branch, with its URL, params and tracking.
        IBaseResponse<Boolean> remove = parser.requestPlaylistLikeChange(param(IRequestPlaylistLikeChangeParam.class,
                "{\"playlistInfo\":" + String.format(PLAYLIST_INFO, "true") + "}"));
        assertTrue(remove.getData());
        assertEquals(API + "like/removelike", last().pathOnly());
        assertEquals("RP", lastBody().get("params").getAsString());
        assertEquals("TR", lastTracking());

        // like false takes the like branch; only the path and params are checked here.
        parser.requestPlaylistLikeChange(param(IRequestPlaylistLikeChangeParam.class,
                "{\"playlistInfo\":" + String.format(PLAYLIST_INFO, "false") + "}"));
        assertEquals(API + "like/like", last().pathOnly());
        assertEquals("LP", lastBody().get("params").getAsString());
    }

    /**
     * %s sets liked. disliked is fixed to false, so the dislike job always takes its dislike
     * branch and needs no remove-dislike fields.
     */
    private static final String VIDEO_DETAIL = "{\"videoDetail\":{\"liked\":%s,\"disliked\":false,"
            + "\"likeUrl\":\"/youtubei/v1/like/like\",\"likeParams\":\"\\\"target\\\":{\\\"videoId\\\":\\\"vid1\\\"}\","
            + "\"toggledLikeClickTrackingParams\":\"VL\",\"removeLikeUrl\":\"/youtubei/v1/like/removelike\","
            + "\"removeLikeParams\":\"\\\"target\\\":{\\\"videoId\\\":\\\"vid1\\\"},\\\"params\\\":\\\"RL\\\"\","
            + "\"dislikeUrl\":\"/youtubei/v1/like/dislike\",\"dislikeParams\":\"\\\"target\\\":{\\\"videoId\\\":\\\"vid1\\\"}\","
            + "\"toggledDislikeClickTrackingParams\":\"VD\"}}";

    @Test
    public void videoLikeAddsOrRemovesByLikedState() {
        // liked false: a like request carrying the target from likeParams and VL tracking.
        IBaseResponse<Boolean> like = parser.requestVideoLike(param(IRequestLikeParam.class, String.format(VIDEO_DETAIL, "false")));
        assertTrue(like.getData());
        assertEquals(API + "like/like", last().pathOnly());
        assertEquals("vid1", lastBody().getAsJsonObject("target").get("videoId").getAsString());
        assertEquals("VL", lastTracking());

        // liked true: a remove-like request whose params come from removeLikeParams.
        parser.requestVideoLike(param(IRequestLikeParam.class, String.format(VIDEO_DETAIL, "true")));
        assertEquals(API + "like/removelike", last().pathOnly());
        assertEquals("RL", lastBody().get("params").getAsString());
    }

    @Test
    public void videoDislikeAnswerWithErrorGivesFalse() {
        // The dislike request uses the dislike path and the dislike button's own tracking, VD.
        IBaseResponse<Boolean> dislike = parser.requestVideoDislike(param(IRequestDislikeParam.class, String.format(VIDEO_DETAIL, "false")));
        assertEquals(API + "like/dislike", last().pathOnly());
        assertEquals("VD", lastTracking());
        // Code 200 with data false: as the test name says, this answer has an error member, and
        // RateParser reports that as success(false) rather than as an error response.
        assertEquals(200, dislike.getCode());
        assertFalse(dislike.getData());
    }

    @Test
    public void playlistOptionThenCreatePlaylist() {
        // Options are requested for one video id, which is sent as a one-element videoIds array.
        IBaseResponse<IPlaylistOption> options =
                parser.requestPlaylistOption(param(IRequestPlaylistOptionParam.class, "{\"videoId\":\"vid1\"}"));
        assertEquals(API + "playlist/get_add_to_playlist", last().pathOnly());
        assertEquals("vid1", lastBody().getAsJsonArray("videoIds").get(0).getAsString());
        IPlaylistOptionItem item = options.getData().getOptionItemList().get(0);
        assertEquals("PLx", item.getId());
        assertTrue(item.isPrivacy());
        assertFalse(item.isContains());
        // Each option item carries its own add endpoint and tracking, which requestVideoPlaylist
        // later sends.
        assertEquals("ADD_TP", item.getAddServiceEndpoint().getTrackingParams());

        // The create tracking is copied from the options answer, so creating a playlist depends on
        // the options being read first.
        IBaseResponse<Boolean> created = parser.requestCreatePlaylist(param(IRequestCreatePlaylistParam.class,
                "{\"title\":\"New\",\"privacyStatus\":\"PRIVATE\",\"videoId\":\"vid1\","
                        + "\"playlistOption\":{\"createTrackingParams\":\"" + options.getData().getCreateTrackingParams() + "\"}}"));
        assertTrue(created.getData());
        JsonObject body = lastBody();
        assertEquals(API + "playlist/create", last().pathOnly());
        assertEquals("New", body.get("title").getAsString());
        assertEquals("PRIVATE", body.get("privacyStatus").getAsString());
        assertEquals("vid1", body.getAsJsonArray("videoIds").get(0).getAsString());
        assertEquals("CREATE_TP", lastTracking());
    }

    /**
     * %s sets isContains. The add and remove endpoints name different playlists (PLx, PLfail), so
     * the body shows which one was sent.
     */
    private static final String OPTION = "{\"videoId\":\"vid1\",\"optionItem\":{\"isContains\":%s,"
            + "\"addServiceEndpoint\":{\"trackingParams\":\"ADD_TP\",\"endpoint\":\"\\\"playlistId\\\":\\\"PLx\\\",\\\"actions\\\":[{\\\"action\\\":\\\"ACTION_ADD_VIDEO\\\"}]\"},"
            + "\"removeServiceEndpoint\":{\"trackingParams\":\"RM_TP\",\"endpoint\":\"\\\"playlistId\\\":\\\"PLfail\\\",\\\"actions\\\":[{\\\"action\\\":\\\"ACTION_REMOVE_VIDEO_BY_VIDEO_ID\\\"}]\"}}}";

    @Test
    public void videoPlaylistAddSucceedsRemoveWithFailedStatusGivesFalse() {
        // isContains false: the add endpoint goes to edit_playlist with its action list and
        // ADD_TP.
        IBaseResponse<Boolean> add = parser.requestVideoPlaylist(param(IRequestVideoPlaylistParam.class, String.format(OPTION, "false")));
        assertTrue(add.getData());
        assertEquals(API + "browse/edit_playlist", last().pathOnly());
        assertEquals("ACTION_ADD_VIDEO", lastBody().getAsJsonArray("actions").get(0).getAsJsonObject().get("action").getAsString());
        assertEquals("ADD_TP", lastTracking());

        // isContains true: the remove endpoint is sent. As the test name says, its answer reports
        // a failed status, which gives code 200 with false instead of an error.
        IBaseResponse<Boolean> remove = parser.requestVideoPlaylist(param(IRequestVideoPlaylistParam.class, String.format(OPTION, "true")));
        assertEquals("PLfail", lastBody().get("playlistId").getAsString());
        assertEquals("RM_TP", lastTracking());
        assertEquals(200, remove.getCode());
        assertFalse(remove.getData());
    }

    @Test
    public void watchLaterAddThenRemoveFlipsTheItem() {
        // The item starts outside watch later, so the first call adds it.
        IRequestWatchLaterParam p = param(IRequestWatchLaterParam.class, "{\"videoItem\":{\"id\":\"vid1\",\"isWatchLater\":false,"
                + "\"watchLaterUrl\":\"/youtubei/v1/browse/edit_playlist\",\"watchLaterTrackingParams\":\"WL_TP\","
                + "\"watchLaterEndPoint\":\"{\\\"playlistId\\\":\\\"WL\\\",\\\"actions\\\":[{\\\"addedVideoId\\\":\\\"vid1\\\",\\\"action\\\":\\\"ACTION_ADD_VIDEO\\\"}]}\"}}");
        IVideoItem added = (IVideoItem) parser.requestWatchLater(p).getData();
        assertEquals(API + "browse/edit_playlist", last().pathOnly());
        assertEquals("vid1", lastBody().getAsJsonArray("actions").get(0).getAsJsonObject().get("addedVideoId").getAsString());
        assertEquals("WL_TP", lastTracking());
        // The returned item is flipped to watch later and holds the undo tracking that came in the
        // add answer.
        assertTrue(added.isWatchLater());
        assertEquals("UNDO_TP", added.getRemoveWatchLaterTrackingParams());

        // The same item, now in watch later, sends the undo command the answer gave.
        IVideoItem removed = (IVideoItem) parser.requestWatchLater(p).getData();
        // p is passed again unchanged. The request still uses UNDO_TP and a remove action, so the
        // second call acts on what the add answer stored.
        assertEquals("UNDO_TP", lastTracking());
        assertEquals("ACTION_REMOVE_VIDEO_BY_VIDEO_ID",
                lastBody().getAsJsonArray("actions").get(0).getAsJsonObject().get("action").getAsString());
        assertFalse(removed.isWatchLater());
    }

    @Test
    public void notInterestedSendsFlagsOnlyForNotInterestedType() {
        // %s sets the option type. The url has no leading slash, yet the request path is still
        // expected to equal API + feedback.
        String option = "{\"option\":{\"type\":\"%s\",\"url\":\"youtubei/v1/feedback\",\"trackingParams\":\"NI_TP\",\"endPoint\":\"FB_TOKEN\"}}";
        // NOT_INTERESTED: the feedback token goes in a one-element array, and both flags are sent
        // as false.
        IBaseResponse<Boolean> r = parser.requestNotInterested(param(IRequestNotInterestedParam.class, String.format(option, "NOT_INTERESTED")));
        assertTrue(r.getData());
        JsonObject body = lastBody();
        assertEquals(API + "feedback", last().pathOnly());
        assertEquals("FB_TOKEN", body.getAsJsonArray("feedbackTokens").get(0).getAsString());
        assertFalse(body.get("shouldMerge").getAsBoolean());
        assertFalse(body.get("isFeedbackTokenUnencrypted").getAsBoolean());
        assertEquals("NI_TP", lastTracking());

        // DONT_RECOMMEND sends the token without either flag.
        parser.requestNotInterested(param(IRequestNotInterestedParam.class, String.format(option, "DONT_RECOMMEND")));
        assertFalse(lastBody().has("shouldMerge"));
        assertFalse(lastBody().has("isFeedbackTokenUnencrypted"));
    }
}
