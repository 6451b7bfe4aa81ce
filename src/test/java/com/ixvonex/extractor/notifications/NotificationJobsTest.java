/*
 * Drives the parser's notification jobs against recorded site answers, and checks both the data
 * they return and the requests that host.site recorded. The count job fetches the home page once
 * as a status check, and later calls reuse what it stored, such as the API key. The list job keeps
 * the continuation and click tracking of the last page it read, so a "more" call depends on an
 * earlier first-page call. Hide, record and stop post to the URL and serialized values carried in
 * the option or item they get, which are the same values the list job parses out.
 */
package com.ixvonex.extractor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvonex.extractor.base.ytb.model.IBaseResponse;
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItem;
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItemOption;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestHideNotificationParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotificationCountParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotificationListParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestRecordNotificationParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestStopNotificationParam;
import com.ixvonex.extractor.example.JobTestBase;
import com.ixvonex.extractor.stub.site.SiteStandIn;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/** Notification jobs against the fixtures in resources/notifications. */
public class NotificationJobsTest extends JobTestBase {
    /**
     * Recorded URLs begin with the site's host as a path segment, so endpoint prefixes are matched
     * against this full path.
     */
    private static final String API = "/www.youtube.com/youtubei/v1/notification/";

    @Override
    protected String dataDir() {
        return "notifications";
    }

    @Test
    public void countRunsTheStatusCheckOnceThenPostsUnseenCount() {
        // Both calls below use this one param, so any difference in the requests they cause comes
        // from state the parser kept between them.
        IRequestNotificationCountParam p = param(IRequestNotificationCountParam.class, "{\"tabTag\":\"notification\",\"country\":\"US\"}");
        assertEquals(Integer.valueOf(3), parser.requestNotificationCount(p).getData());
        assertEquals(Integer.valueOf(3), parser.requestNotificationCount(p).getData());

        List<SiteStandIn.Request> all = host.site.requests();
        // Three requests for two calls: one GET for the status page, then one count POST per call,
        // so the second call skipped the status check.
        assertEquals(3, all.size());
        assertEquals("GET", all.get(0).method);
        assertEquals("/www.youtube.com", all.get(0).pathOnly().replaceAll("/$", ""));
        // The key the status page stored goes on the count URL.
        assertEquals("NKEY", all.get(1).queryParam("key"));
        // The check uses startsWith because the key query follows the endpoint name.
        assertTrue(all.get(1).url.startsWith(API + "get_unseen_count"));
    }

    @Test
    public void listReadsFirstPageThenMoreWithStoredCtokenUntilTheEnd() throws Exception {
        IRequestNotificationListParam first = param(IRequestNotificationListParam.class, "{\"tabTag\":\"notification\"}");
        // A first-page call carries no isRequestMore, and its answer also supplies the
        // continuation that the later "more" call sends.
        List<? extends INotificationItem> items = parser.requestNotificationList(first).getData();
        // N3 has no video id and is dropped.
        assertEquals(2, items.size());
        // Option order matters: index 0 is the hide option and index 1 the opt-out option. HIDE1,
        // OPT1, SRI1 and SIR1 here are the same values that the hide, stop and record tests below
        // send.
        INotificationItem video = items.get(0);
        assertEquals("video", video.getType());
        assertEquals("https://www.youtube.com/watch?v=vid00000001", video.getVideoUrl());
        assertEquals("Chan uploaded: Video one", video.getDesc());
        assertFalse(video.isRead());
        assertEquals("SIR1", video.getRecordEndpoint());
        assertEquals("HIDE1", video.getOptionList().get(0).getEndpoint());
        assertEquals("OPT1", video.getOptionList().get(1).getSerializedOptOut());
        assertEquals("SRI1", video.getOptionList().get(1).getEndpoint());
        INotificationItem comment = items.get(1);
        assertEquals("comment", comment.getType());
        assertEquals("vid00000002", comment.getVideoId());
        assertEquals("Ugx2", comment.getLinkedCommentId());
        // Read state is kept per item: the video was unread and the comment read.
        assertTrue(comment.isRead());
        JSONObject firstBody = new JSONObject(host.site.lastRequest().body);
        assertEquals("NOTIFICATIONS_MENU_REQUEST_TYPE_INBOX", firstBody.getString("notificationsMenuRequestType"));

        // The stand-in keys answers by body continuation, not ctoken, so the one menu answer file
        // carries both the popup (first page) and the append action (next page).
        IRequestNotificationListParam more = param(IRequestNotificationListParam.class, "{\"tabTag\":\"notification\",\"isRequestMore\":true}");
        List<? extends INotificationItem> next = parser.requestNotificationList(more).getData();
        JSONObject moreBody = new JSONObject(host.site.lastRequest().body);
        // NOTIF_PAGE_2 and CT_MORE were stored from the first page's answer and not taken from the
        // param, which holds only tabTag and isRequestMore.
        assertEquals("NOTIF_PAGE_2", moreBody.getString("ctoken"));
        assertEquals("CT_MORE", moreBody.getJSONObject("context").getJSONObject("clickTracking").getString("clickTrackingParams"));
        assertEquals(1, next.size());
        assertEquals("vid00000004", next.get(0).getVideoId());

        // Page two named no next page: the following "more" is an empty success, even after another
        // tab's first page stored its own token.
        parser.requestNotificationList(param(IRequestNotificationListParam.class, "{\"tabTag\":\"other\"}"));
        IBaseResponse<List<? extends INotificationItem>> end = parser.requestNotificationList(more);
        // Reaching the end here is a success with an empty list, unlike search, where "more" after
        // the last page gives -300100.
        assertEquals(200, end.getCode());
        assertTrue(end.getData().isEmpty());
    }

    @Test
    public void hideSendsTheOptionsRecordRequest() throws Exception {
        // The option's optionUrl picks the endpoint, its endpoint becomes the record request, and
        // its clickTrackingParams go into the context.
        IRequestHideNotificationParam p = param(IRequestHideNotificationParam.class,
                "{\"option\":{\"optionUrl\":\"/youtubei/v1/notification/record_interactions\",\"clickTrackingParams\":\"HT1\",\"endpoint\":\"HIDE1\"}}");
        assertEquals(Boolean.TRUE, parser.requestHideNotification(p).getData());
        SiteStandIn.Request r = host.site.lastRequest();
        // The relative optionUrl is placed under the site host and given the key query.
        assertTrue(r.url.startsWith(API + "record_interactions?key="));
        JSONObject body = new JSONObject(r.body);
        // The endpoint is sent as the only element of the
        // serializedRecordNotificationInteractionsRequests array.
        assertEquals("HIDE1", body.getJSONArray("serializedRecordNotificationInteractionsRequests").getString(0));
        assertEquals("HT1", body.getJSONObject("context").getJSONObject("clickTracking").getString("clickTrackingParams"));
    }

    @Test
    public void recordSendsTheItemsRecordEndpoint() throws Exception {
        // Recording takes its URL and serialized request from the item's recordUrl and
        // recordEndpoint instead of from an option, but builds the same body shape as hide.
        IRequestRecordNotificationParam p = param(IRequestRecordNotificationParam.class,
                "{\"item\":{\"recordUrl\":\"/youtubei/v1/notification/record_interactions\",\"clickTrackingParams\":\"RC1\",\"recordEndpoint\":\"SIR1\"}}");
        assertEquals(Boolean.TRUE, parser.requestRecordNotification(p).getData());
        JSONObject body = new JSONObject(host.site.lastRequest().body);
        assertEquals("SIR1", body.getJSONArray("serializedRecordNotificationInteractionsRequests").getString(0));
    }

    @Test
    public void stopReturnsTheUndoOptionOrAnErrorWithoutOne() throws Exception {
        // This is an opt-out option as the list job returns it at index 1. OPT1 and SRI1 are sent,
        // while title and iconType are display fields.
        String option = "{\"option\":{\"optionUrl\":\"/youtubei/v1/notification/opt_out\",\"clickTrackingParams\":\"ST1\","
                + "\"serializedOptOut\":\"OPT1\",\"endpoint\":\"SRI1\",\"title\":\"Turn off\",\"iconType\":\"NOTIFICATIONS_OFF\"}}";
        INotificationItemOption undo = parser.requestStopNotification(param(IRequestStopNotificationParam.class, option)).getData();
        JSONObject body = new JSONObject(host.site.lastRequest().body);
        assertEquals("OPT1", body.getString("serializedOptOut"));
        assertEquals("SRI1", body.getString("serializedRecordInteractionsRequest"));
        // The undo values come from the answer, while the title and icon type match the option
        // that was sent.
        assertEquals("OPT_UNDO", undo.getSerializedOptOut());
        assertEquals("SRI_UNDO", undo.getEndpoint());
        assertEquals("UNDO_CT", undo.getClickTrackingParams());
        assertEquals("Turn off", undo.getTitle());
        assertEquals("NOTIFICATIONS_OFF", undo.getIconType());

        // An answer without the popup's service endpoint (here the record answer) is error -280000.
        IBaseResponse<INotificationItemOption> none = parser.requestStopNotification(param(IRequestStopNotificationParam.class,
                option.replace("opt_out", "record_interactions")));
        assertEquals(-280000, none.getCode());
    }
}
