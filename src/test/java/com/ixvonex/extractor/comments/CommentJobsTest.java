/*
 * Tests the parser's comment requests for video pages and for notification entries, checking the
 * parsed items and the requests sent. Reading depends on call order: listComments loads the watch
 * page first, because the comment list sends tokens that only that load supplies, and the list in
 * turn stores each thread's replies token under its comment id. Write actions (like, dislike,
 * reply add, delete and update) take a listed comment turned back into param JSON by
 * listedComment. They only reach the site when PrefStore holds channel info saying the user has a
 * channel; otherwise they answer -405 and send nothing. The failure paths are fixed by code:
 * failed statuses, a mismatched update action, and isRequestMore on single-shot actions.
 */
package com.ixvonex.extractor.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvonex.extractor.base.ytb.model.IBaseResponse;
import com.ixvonex.extractor.base.ytb.model.ICommentItem;
import com.ixvonex.extractor.base.ytb.model.IComments;
import com.ixvonex.extractor.base.ytb.model.notification.INotificationComments;
import com.ixvonex.extractor.base.ytb.model.param.IRequestCommentListParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentDislikeParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyAddParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyDeleteParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyListParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyUpdateParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentDislikeParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentListParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyAddParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyDeleteParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyListParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyUpdateParam;
import com.ixvonex.extractor.dex.common.util.PrefStore;
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap;
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo;
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.Comments;
import com.ixvonex.extractor.dex.ytb.parse.bean.notification.NotificationComments;
import com.ixvonex.extractor.example.JobTestBase;
import com.ixvonex.extractor.example.JsonParams;
import com.ixvonex.extractor.stub.site.SiteStandIn;

import org.junit.Test;

import java.util.List;

/** The comment jobs for videos and notifications against the fixtures in resources/comments. */
public class CommentJobsTest extends JobTestBase {

    /**
     * Parsed comments are expected to report this URL as their video URL.
     */
    private static final String VIDEO = "https://www.youtube.com/watch?v=cmtvid1";
    /**
     * Endpoint prefix for comment actions, e.g. API + "perform_comment_action".
     */
    private static final String API = "/www.youtube.com/youtubei/v1/comment/";

    @Override
    protected String dataDir() {
        return "comments";
    }

    private static void withChannel() {
        // Stores JSON with hasChannel true under the channel pref key; the last test shows write
        // actions send nothing until this runs.
        PrefStore.putString(ChannelInfo.PREF_KEY, "{\"hasChannel\":true}");
    }

    /** Watch page then the first comment page, as the host does; the page's data. */
    private IComments listComments() {
        // The detail answer is discarded; the call only matters for the tokens it leaves behind
        // for the list request.
        parser.requestVideoDetailInfo(param(IRequestDetailParam.class, "{\"url\":\"" + VIDEO + "\"}"));
        return parser.requestCommentList(
                param(IRequestCommentListParam.class, "{\"url\":\"" + VIDEO + "\",\"tabTag\":\"top\"}")).getData();
    }

    /** The first listed comment (the user's own, with every endpoint) as param JSON. */
    private String listedComment() {
        // Turns the first comment back into JSON so it can be embedded as "commentItem" in action
        // params, carrying every endpoint the list parsed.
        String json = JsonParams.toJson(listComments().getCommentList().get(0)).toString();
        // Clears the recorded requests so later counts, such as the 4 in the like test, include
        // only the action calls.
        host.site.clearRequests();
        return json;
    }

    @Test
    public void detailThenCommentListFirstAndMoreThenReplies() {
        IComments page = listComments();
        SiteStandIn.Request sent = last();
        assertEquals("POST", sent.method);
        // The first comment page is a POST to comment_service_ajax with the token "CMT1" and
        // tracking "CT1" as query params and the session token as the form body.
        assertEquals("/www.youtube.com/comment_service_ajax", sent.pathOnly());
        assertEquals("1", sent.queryParam("action_get_comments"));
        assertEquals("CMT1", sent.queryParam("ctoken"));
        assertEquals("CT1", sent.queryParam("itct"));
        assertEquals("session_token=XSRF1", sent.body);

        // The count text says 3, but the first page holds only 2 items; the third, "c3", arrives
        // on the next page.
        assertEquals("3 Comments", page.getCommentCount());
        assertTrue(page.getHasMoreComments());
        // The top-level reply URL and params parsed here are the same values the top-level add
        // test later sends.
        assertEquals("/youtubei/v1/comment/create_comment", page.getReplyUrl());
        assertEquals("NEWP", page.getReplyParams());
        assertEquals(2, ((Comments) page).getSortTypeList().size());
        List<ICommentItem> list = page.getCommentList();
        assertEquals(2, list.size());
        ICommentItem c1 = list.get(0);
        assertEquals("c1", c1.getId());
        assertEquals("Nice video", c1.getDesc());
        assertEquals(VIDEO, c1.getVideoUrl());
        assertEquals("LIKE_ACT", c1.getLikeAction().getAction());
        // c1's reply params "RPP" are what a reply to c1 sends as createReplyParams.
        assertEquals("RPP", c1.getReplyReplyParams());
        assertTrue(c1.getMyComment());
        // As the user's own comment, c1 carries the delete action "DEL_ACT" that the delete test
        // sends.
        assertEquals("DEL_ACT", c1.getDeleteParams());
        assertEquals("Bob", list.get(1).getChannelName());

        IComments more = parser.requestCommentList(param(IRequestCommentListParam.class,
                "{\"url\":\"" + VIDEO + "\",\"tabTag\":\"top\",\"isRequestMore\":true}")).getData();
        // The next page sends "CMT2", the token saved from the first page's answer.
        assertEquals("CMT2", last().queryParam("ctoken"));
        assertEquals("c3", more.getCommentList().get(0).getId());
        assertFalse(more.getHasMoreComments());

        // The list stored each thread's replies token under its comment id.
        String p = "{\"videoUrl\":\"" + VIDEO + "\",\"commentId\":\"c1\"";
        // The replies request finds the token "RPL1" saved under comment id "c1" by the list, and
        // sends it with action_get_comment_replies=1 and tracking "RT1".
        IComments replies = parser.requestCommentReplyList(param(IRequestCommentReplyListParam.class, p + "}")).getData();
        assertEquals("1", last().queryParam("action_get_comment_replies"));
        assertEquals("RPL1", last().queryParam("ctoken"));
        assertEquals("RT1", last().queryParam("itct"));
        assertEquals("session_token=XSRF1", last().body);
        assertEquals("r1", replies.getCommentList().get(0).getId());
        // The first replies page offers more; the following isRequestMore call sends "RPL2" and
        // ends the paging.
        assertTrue(replies.getHasMoreComments());
        IComments moreReplies = parser.requestCommentReplyList(
                param(IRequestCommentReplyListParam.class, p + ",\"isRequestMore\":true}")).getData();
        assertEquals("RPL2", last().queryParam("ctoken"));
        assertEquals("r2", moreReplies.getCommentList().get(0).getId());
        assertFalse(moreReplies.getHasMoreComments());
    }

    @Test
    public void likeAndDislikeForVideoAndNotification() {
        withChannel();
        // One item string works for all four rating calls: the listed comment as commentItem plus
        // the video URL.
        String item = "{\"commentItem\":" + listedComment() + ",\"videoUrl\":\"" + VIDEO + "\"}";
        assertTrue(parser.requestCommentLike(param(IRequestCommentLikeParam.class, item)).getData());
        assertEquals(API + "perform_comment_action", last().pathOnly());
        // The actions array holds the item's like action as given; dislike sends "DIS_ACT", and
        // each has its own tracking value ("LCT", "DCT").
        assertEquals("LIKE_ACT", lastBody().getAsJsonArray("actions").get(0).getAsString());
        assertEquals("LCT", lastTracking());
        assertTrue(parser.requestCommentDislike(param(IRequestCommentDislikeParam.class, item)).getData());
        assertEquals("DIS_ACT", lastBody().getAsJsonArray("actions").get(0).getAsString());
        assertEquals("DCT", lastTracking());
        // The notification variants send the same actions as the video ones.
        assertTrue(parser.requestNotifyCommentLike(param(IRequestNotifyCommentLikeParam.class, item)).getData());
        assertEquals("LIKE_ACT", lastBody().getAsJsonArray("actions").get(0).getAsString());
        assertTrue(parser.requestNotifyCommentDislike(param(IRequestNotifyCommentDislikeParam.class, item)).getData());
        assertEquals("DIS_ACT", lastBody().getAsJsonArray("actions").get(0).getAsString());
        // Four requests means each of the two video calls and two notification calls sent exactly
        // one, since listedComment cleared the earlier ones.
        assertEquals(4, host.site.requests().size());
    }

    @Test
    public void firstNonEmptyStatusDecidesRateAndDelete() {
        withChannel();
        // Statuses: none, STATUS_FAILED, STATUS_SUCCEEDED: the failed one is the first non-empty.
        String item = "{\"commentItem\":" + listedComment().replace("perform_comment_action", "mixed_action")
                + ",\"videoUrl\":\"" + VIDEO + "\"}";
        // Renaming the action path points the like at an answer whose first non-empty status is
        // the failed one, so the result is false while the code stays 200.
        IBaseResponse<Boolean> like = parser.requestCommentLike(param(IRequestCommentLikeParam.class, item));
        assertEquals(200, like.getCode());
        assertFalse(like.getData());
        // Delete uses the same action path and the same status rule, so it also reports false.
        assertFalse(parser.requestCommentReplyDelete(param(IRequestCommentReplyDeleteParam.class, item)).getData());
        assertEquals(API + "mixed_action", last().pathOnly());
        // A rating has no next page.
        IBaseResponse<Boolean> more = parser.requestNotifyCommentDislike(param(IRequestNotifyCommentDislikeParam.class,
                item.replace("{\"commentItem\"", "{\"isRequestMore\":true,\"commentItem\"")));
        // The isRequestMore flag is inserted at the start of the JSON; a rating with it answers
        // -420100.
        assertEquals(-420100, more.getCode());
    }

    @Test
    public void replyAddToACommentAndTopLevel() {
        withChannel();
        String c1 = listedComment();
        String reply = "{\"videoUrl\":\"" + VIDEO + "\",\"commentText\":\"My reply\",\"commentItem\":" + c1 + "}";
        // With a commentItem present, the add becomes a reply to that comment: it posts to
        // create_comment_reply with c1's "RPP" as createReplyParams and tracking "RCT".
        ICommentItem added = parser.requestCommentReplyAdd(param(IRequestCommentReplyAddParam.class, reply)).getData();
        assertEquals(API + "create_comment_reply", last().pathOnly());
        assertEquals("My reply", lastBody().get("commentText").getAsString());
        assertEquals("RPP", lastBody().get("createReplyParams").getAsString());
        assertEquals("RCT", lastTracking());
        assertEquals("r9", added.getId());
        // The returned reply is marked as the user's own and carries the reply update URL, so it
        // can be edited afterwards.
        assertTrue(added.getMyComment());
        assertEquals("/youtubei/v1/comment/update_comment_reply", added.getUpdateUrl());

        // The notification variant gives the same reply item for the same param.
        ICommentItem viaNotify = parser.requestNotifyCommentReplyAdd(
                param(IRequestNotifyCommentReplyAddParam.class, reply)).getData();
        assertEquals("r9", viaNotify.getId());

        // A "comments" object in place of commentItem makes the add a top-level comment, using the
        // reply URL and params the comment page exposed.
        String comments = "{\"replyUrl\":\"/youtubei/v1/comment/create_comment\",\"replyParams\":\"NEWP\","
                + "\"replyTrackingParams\":\"NCT\"}";
        String topLevel = "{\"videoUrl\":\"" + VIDEO + "\",\"commentText\":\"My comment\",\"comments\":" + comments + "}";
        ICommentItem top = parser.requestCommentReplyAdd(param(IRequestCommentReplyAddParam.class, topLevel)).getData();
        // The top-level add goes to create_comment with "NEWP" as createCommentParams.
        assertEquals(API + "create_comment", last().pathOnly());
        assertEquals("NEWP", lastBody().get("createCommentParams").getAsString());
        assertEquals("c9", top.getId());
        assertEquals("My comment", top.getDesc());
        // The new comment's edit comes from the comment dialog, with its own params.
        assertEquals("/youtubei/v1/comment/update_comment|UCP", top.getUpdateUrl() + "|" + top.getUpdateParams());
        ICommentItem topViaNotify = parser.requestNotifyCommentReplyAdd(
                param(IRequestNotifyCommentReplyAddParam.class, topLevel)).getData();
        // The notification variant takes its update params from the same source, "UCP".
        assertEquals("UCP", topViaNotify.getUpdateParams());
    }

    @Test
    public void replyDeleteForVideoAndNotification() {
        withChannel();
        String item = "{\"commentItem\":" + listedComment() + ",\"videoUrl\":\"" + VIDEO + "\"}";
        assertTrue(parser.requestCommentReplyDelete(param(IRequestCommentReplyDeleteParam.class, item)).getData());
        // Delete sends c1's own delete action "DEL_ACT" with tracking "XCT".
        assertEquals("DEL_ACT", lastBody().getAsJsonArray("actions").get(0).getAsString());
        assertEquals("XCT", lastTracking());
        assertTrue(parser.requestNotifyCommentReplyDelete(
                param(IRequestNotifyCommentReplyDeleteParam.class, item)).getData());
    }

    @Test
    public void updateCommentAndReplyWithTheirCodes() {
        withChannel();
        String c1 = listedComment();
        // The first %s fills isComment as a JSON boolean, the second fills the comment item JSON.
        String p = "{\"videoUrl\":\"" + VIDEO + "\",\"commentText\":\"Edited\",\"isComment\":%s,\"commentItem\":%s}";
        ICommentItem comment = parser.requestCommentReplyUpdate(param(IRequestCommentReplyUpdateParam.class,
                String.format(p, "true", c1))).getData();
        // isComment true sends the comment update path with c1's "UPP" as updateCommentParams, and
        // the returned item shows the new text.
        assertEquals(API + "update_comment", last().pathOnly());
        assertEquals("UPP", lastBody().get("updateCommentParams").getAsString());
        assertEquals("Edited", lastBody().get("commentText").getAsString());
        assertEquals("Edited", comment.getDesc());

        // A reply item needs only its update URL and params; with isComment false these go out as
        // updateReplyParams "URP".
        String reply = "{\"updateUrl\":\"/youtubei/v1/comment/update_comment_reply\",\"updateParams\":\"URP\"}";
        ICommentItem edited = parser.requestNotifyCommentReplyUpdate(param(IRequestNotifyCommentReplyUpdateParam.class,
                String.format(p, "false", reply))).getData();
        assertEquals("URP", lastBody().get("updateReplyParams").getAsString());
        assertEquals("r9", edited.getId());

        // A reply update answered with a comment action, a failed status, and a "more" call.
        IBaseResponse<ICommentItem> wrongAction = parser.requestCommentReplyUpdate(
                param(IRequestCommentReplyUpdateParam.class, String.format(p, "false", c1)));
        // With isComment false but c1's comment update URL, the answer holds a comment action
        // rather than a reply action, giving -320000 with this message.
        assertEquals(-320000, wrongAction.getCode());
        assertEquals("updateCommentReplyAction is empty", wrongAction.getMsg());
        IBaseResponse<ICommentItem> failed = parser.requestCommentReplyUpdate(param(IRequestCommentReplyUpdateParam.class,
                String.format(p, "true", c1.replace("update_comment", "update_failed"))));
        assertEquals(-310000, failed.getCode());
        assertEquals("STATUS_FAILED", failed.getMsg());
        IBaseResponse<ICommentItem> more = parser.requestCommentReplyUpdate(param(IRequestCommentReplyUpdateParam.class,
                String.format(p, "true", c1).replace("{\"videoUrl\"", "{\"isRequestMore\":true,\"videoUrl\"")));
        // An update with isRequestMore answers -310100.
        assertEquals(-310100, more.getCode());
    }

    @Test
    public void notificationCommentListThenItsReplies() {
        // A notification item links one comment of a video through its own URL and tracking value.
        String item = "{\"item\":{\"videoId\":\"cmtvid1\",\"linkedCommentId\":\"c7\","
                + "\"linkedCommentUrl\":\"/youtubei/v1/next\",\"linkedCommentTrackingParams\":\"NT\"}}";
        INotificationComments data = parser.requestNotifyCommentList(param(IRequestNotifyCommentListParam.class, item)).getData();
        // The list is a POST to the linked URL, with videoId and linkedCommentId in the body and
        // "NT" as tracking.
        assertEquals("/www.youtube.com/youtubei/v1/next", last().pathOnly());
        assertEquals("cmtvid1", lastBody().get("videoId").getAsString());
        assertEquals("c7", lastBody().get("linkedCommentId").getAsString());
        assertEquals("NT", lastTracking());
        NotificationComments comments = (NotificationComments) data;
        assertEquals("c7", comments.getCommentList().get(0).getId());
        // The video URL is rebuilt from the item's videoId alone.
        assertEquals(VIDEO, comments.getCommentList().get(0).getVideoUrl());
        assertTrue(comments.getHasMoreComments());

        // The notification replies path sends the plain XSRF_TOKEN value, "XSRF0", rather than the
        // per-video token the watch page would store.
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.XSRF_TOKEN, "XSRF0");
        IComments replies = parser.requestNotifyCommentReplyList(param(IRequestNotifyCommentReplyListParam.class,
                "{\"videoUrl\":\"" + VIDEO + "\",\"commentId\":\"c7\"}")).getData();
        // The replies token "RPL1" and tracking "RT7" were saved under "c7" by the notification
        // list call above.
        assertEquals("RPL1", last().queryParam("ctoken"));
        assertEquals("RT7", last().queryParam("itct"));
        assertEquals("session_token=XSRF0", last().body);
        assertEquals("r1", replies.getCommentList().get(0).getId());
    }

    @Test
    public void writeActionsWithoutChannelAnswer405AndSendNothing() {
        // Listing works without a channel; only writes are blocked.
        String c1 = listedComment();
        // A single param string carries every field the ten write actions read: text, isComment
        // and the comment item.
        String item = "{\"videoUrl\":\"" + VIDEO + "\",\"commentText\":\"x\",\"isComment\":true,\"commentItem\":" + c1 + "}";
        List<IBaseResponse<?>> answers = java.util.Arrays.asList(
                parser.requestCommentLike(param(IRequestCommentLikeParam.class, item)),
                parser.requestCommentDislike(param(IRequestCommentDislikeParam.class, item)),
                parser.requestCommentReplyAdd(param(IRequestCommentReplyAddParam.class, item)),
                parser.requestCommentReplyDelete(param(IRequestCommentReplyDeleteParam.class, item)),
                parser.requestCommentReplyUpdate(param(IRequestCommentReplyUpdateParam.class, item)),
                parser.requestNotifyCommentLike(param(IRequestNotifyCommentLikeParam.class, item)),
                parser.requestNotifyCommentDislike(param(IRequestNotifyCommentDislikeParam.class, item)),
                parser.requestNotifyCommentReplyAdd(param(IRequestNotifyCommentReplyAddParam.class, item)),
                parser.requestNotifyCommentReplyDelete(param(IRequestNotifyCommentReplyDeleteParam.class, item)),
                parser.requestNotifyCommentReplyUpdate(param(IRequestNotifyCommentReplyUpdateParam.class, item)));
        for (IBaseResponse<?> answer : answers) {
            // Each blocked action answers -405 and still returns non-null data.
            assertEquals(-405, answer.getCode());
            assertTrue(answer.getData() != null);
        }
        // No blocked action reaches the site.
        assertEquals(0, host.site.requests().size());

        withChannel();
        // Once channel info is stored, the same like goes out and succeeds, producing exactly one
        // request.
        assertTrue(parser.requestCommentLike(param(IRequestCommentLikeParam.class, item)).getData());
        assertEquals(1, host.site.requests().size());
    }
}
