/*
 * Tests requestVideoDetailInfo under Robolectric: the plain watch answer in both its JSON and HTML
 * shapes, the fields and tokens it stores in YoutubeParamsMap, and the cover-analysis path that
 * coverAnalyse turns on. detail() runs the job on its own thread while the test pumps the main
 * looper, because the web view runs on the main thread. Cover analysis tries its handlers in
 * order, web_view then watch_page, and coverLog reduces the host's cover_analyse and adult_analyse
 * events to the sequence of handlers and outcomes. AdultVideoInfo's player fetch and
 * CacheStrategy's key rotation are also tested directly.
 */
package com.ixvonex.extractor.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvonex.extractor.base.ytb.model.IBaseResponse;
import com.ixvonex.extractor.base.ytb.model.IVideoDetail;
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam;
import com.ixvonex.extractor.dex.cache.CacheStrategy;
import com.ixvonex.extractor.dex.restricted.adult.video.AdultVideoInfo;
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap;
import com.ixvonex.extractor.dex.ytb.parse.bean.VideoDetail;
import com.ixvonex.extractor.example.ExampleHost.LogEvent;
import com.ixvonex.extractor.example.JobTestBase;
import com.ixvonex.extractor.stub.site.SiteStandIn.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** requestVideoDetailInfo: the plain watch answer (both shapes) and the cover analysis. */
public class VideoDetailJobTest extends JobTestBase {

    @Override
    protected String dataDir() {
        // Names the data directory these tests read.
        return "detail";
    }

    private IBaseResponse<IVideoDetail> detail(String id, String extra) throws Exception {
        // Every request uses language "en" and country "US"; extra is raw JSON that starts with a
        // comma, or is empty.
        IRequestDetailParam p = param(IRequestDetailParam.class,
                "{\"url\":\"https://www.youtube.com/watch?v=" + id + "\",\"language\":\"en\",\"country\":\"US\"" + extra + "}");
        // The web view runs on the main thread while the job waits on a worker, as in the host.
        FutureTask<IBaseResponse<IVideoDetail>> task = new FutureTask<>(() -> parser.requestVideoDetailInfo(p));
        // The job blocks a worker thread named "job" while it waits for main-thread work.
        new Thread(task, "job").start();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each pass advances the main looper by 10 ms of virtual time and sleeps 2 ms of real
        // time; this loop is what lets the main-thread work the job queued actually run.
        while (!task.isDone()) {
            main.idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // The task is already done here, so the timeout only guards the call; an exception thrown
        // by the job surfaces from get.
        return task.get(1, TimeUnit.SECONDS);
    }

    private IBaseResponse<IVideoDetail> cover(String id) throws Exception {
        return detail(id, ",\"coverAnalyse\":true");
    }

    private List<String> coverLog() {
        // Keeps only the analysis events, each as tag:type with ":key" appended when present, e.g.
        // "cover_analyse:start:web_view" or "adult_analyse:begin".
        List<String> out = new ArrayList<>();
        for (LogEvent e : host.log.events()) {
            Map<String, String> p = e.params;
            if (e.tag.equals("cover_analyse") || e.tag.equals("adult_analyse")) {
                out.add(e.tag + ":" + p.get("type") + (p.containsKey("key") ? ":" + p.get("key") : ""));
            }
        }
        return out;
    }

    @Test
    public void plainWatchAnswerInBothShapes() throws Exception {
        IBaseResponse<IVideoDetail> r = detail("vidA0000001", "");
        assertEquals(200, r.getCode());
        VideoDetail d = (VideoDetail) r.getData();
        // The JSON shape is requested with pbj=1 and has_verified=1 after the video id.
        assertEquals("/www.youtube.com/watch?v=vidA0000001&pbj=1&has_verified=1", host.site.lastRequest().url);
        // Nine fields are joined with "|" in one check; numbers are turned into strings with "" +,
        // e.g. view count 1234 and like count 56.
        assertEquals("Title A|Chan A|https://www.youtube.com/@chanA|1234|1.2K views|56|/youtubei/v1/like/like|/youtubei/v1/like/dislike|/youtubei/v1/browse/edit_playlist",
                String.join("|", d.getTitle(), d.getChannelName(), d.getChannelUrl(), "" + d.getViewCount(), d.getShortViewCount(),
                        "" + d.getLikeCount(), d.getLikeUrl(), d.getDislikeUrl(), d.getWatchLaterUrl()));
        assertEquals("recA0000011", d.getVideoItemList().get(0).getId());
        assertEquals("List A", d.getPlaylistInfo().getTitle());
        assertTrue(d.getPlaylistInfo().getVideoList().get(0).isSelected());
        // Without coverAnalyse no analyse info is built.
        assertNull(d.getAnalyseInfo());
        Map<String, String> params = YoutubeParamsMap.getInstance();
        // The detail continuation "recA" is stored under a fixed "videoDetail" key, while the
        // comment tokens and the XSRF token are keyed by video id.
        assertEquals("recA", params.get(YoutubeParamsMap.DETAIL_CONTINUATION_PREFIX + "videoDetail"));
        assertEquals("cmtA", params.get(YoutubeParamsMap.COMMENTS_CONTINUATION_PREFIX + "vidA0000001"));
        assertEquals("cmtT", params.get(YoutubeParamsMap.COMMENTS_CLICK_TRACKING_PREFIX + "vidA0000001"));
        assertEquals("xsA", params.get(YoutubeParamsMap.XSRF_TOKEN_PREFIX + "vidA0000001"));

        // "singleAnalyse" stops after the player fields.
        d = (VideoDetail) detail("vidA0000001", ",\"tabTag\":\"singleAnalyse\"").getData();
        // singleAnalyse keeps the title but leaves the recommendations empty and the channel URL
        // as an empty string rather than null.
        assertEquals("Title A", d.getTitle());
        assertTrue(d.getVideoItemList().isEmpty());
        assertEquals("", d.getChannelUrl());

        // The HTML watch page.
        r = detail("vidB0000002", "");
        d = (VideoDetail) r.getData();
        // The HTML page yields the same fields, and its XSRF token is stored under its own video
        // id.
        assertEquals("Title B|Chan B|recB0000012", d.getTitle() + "|" + d.getChannelName() + "|" + d.getVideoItemList().get(0).getId());
        assertEquals("xsB", params.get(YoutubeParamsMap.XSRF_TOKEN_PREFIX + "vidB0000002"));

        // A live video whose primary info has no view-count runs keeps the player's count.
        r = detail("vidL0000009", "");
        assertEquals(200, r.getCode());
        // The count 77 comes from the player data, since the primary info gives no view-count
        // runs.
        assertEquals(77L, r.getData().getViewCount());
    }

    @Test
    public void watchPageWithoutInitialDataIsAnError() throws Exception {
        IBaseResponse<IVideoDetail> r = detail("vidE0000005", "");
        // A watch page without initial data gives -110000, with non-null data whose title is
        // empty.
        assertEquals(-110000, r.getCode());
        assertEquals("", r.getData().getTitle());
    }

    @Test
    public void coverAnalyseReturnsTheScriptsVideoInfo() throws Exception {
        IBaseResponse<IVideoDetail> r = cover("vidD0000004");
        assertEquals(200, r.getCode());
        VideoDetail d = (VideoDetail) r.getData();
        // The script's data gives the watch URL built from the id and the publish date as written.
        assertEquals("Title D|Chan D|https://www.youtube.com/watch?v=vidD0000004|2024-01-04",
                d.getTitle() + "|" + d.getChannelName() + "|" + d.getUrl() + "|" + d.getPublishAt());
        assertEquals(Arrays.asList("https://rr.googlevideo.com/d.mp4"), d.getAnalyseInfo().getVideoList());
        // The script's HTTP call went through the bridge; the watch page was never needed.
        assertEquals(1, host.site.requestsTo("/oembed").size());
        // No watch request was sent, so the web_view handler alone produced the result.
        assertTrue(host.site.requestsTo("/watch").isEmpty());
        // Only the web_view handler ran, and it succeeded.
        assertEquals(Arrays.asList("cover_analyse:start:web_view", "cover_analyse:succ:web_view"), coverLog());
    }

    @Test
    public void scriptBatchWithAFailedRequestStillCallsBack() throws Exception {
        IBaseResponse<IVideoDetail> r = cover("vidG0000007");
        assertEquals(200, r.getCode());
        // The failed request's result reads as empty.
        assertEquals("Title D", r.getData().getTitle());
        // The failed request was made once, and the batch still completed with data.
        assertEquals(1, host.site.requestsTo("/missing").size());
        assertEquals(Arrays.asList("cover_analyse:start:web_view", "cover_analyse:succ:web_view"), coverLog());
    }

    @Test
    public void embedPathReadsTheStsBesideARelativePlayerPath() {
        IRequestDetailParam p = param(IRequestDetailParam.class,
                "{\"url\":\"https://www.youtube.com/watch?v=vidJ0000010\",\"language\":\"en\",\"country\":\"US\"}");
        // AdultVideoInfo is called directly and synchronously, so no looper pumping is needed.
        String player = new AdultVideoInfo(p).fetchPlayerResponse();
        assertTrue(player, player.contains("j.mp4"));
        // The player request is get_video_info for the id, and it must carry the sts value
        // "19000".
        assertTrue(last().url, last().url.startsWith("/www.youtube.com/get_video_info?video_id=vidJ0000010") && last().url.contains("&sts=19000&"));
    }

    @Test
    public void failedScriptGoesOnToTheWatchPage() throws Exception {
        IBaseResponse<IVideoDetail> r = cover("vidA0000001");
        assertEquals(200, r.getCode());
        // After the web view failed, the watch page supplied the stream list.
        assertEquals(Arrays.asList("https://rr.googlevideo.com/a.mp4"),
                ((VideoDetail) r.getData()).getAnalyseInfo().getVideoList());
        assertEquals(Arrays.asList("cover_analyse:start:web_view", "cover_analyse:fail:web_view",
                "cover_analyse:start:watch_page", "cover_analyse:succ:watch_page"), coverLog());
    }

    @Test
    public void ageRestrictedVideoGoesThroughVerifyAge() throws Exception {
        IBaseResponse<IVideoDetail> r = cover("vidC0000003");
        assertEquals(200, r.getCode());
        assertEquals(Arrays.asList("https://rr.googlevideo.com/c.mp4"),
                ((VideoDetail) r.getData()).getAnalyseInfo().getVideoList());
        // The verify_age POST carries the watch URL of the restricted video in its body.
        Request verify = host.site.requestsTo("/verify_age").get(0);
        assertTrue(verify.body, verify.body.contains("/watch?v=vidC0000003"));
        Request checked = host.site.lastRequest();
        // The final request is a POST with has_verified=1 before pbj=1, the opposite order from
        // the plain watch request.
        assertEquals("POST /www.youtube.com/watch?v=vidC0000003&has_verified=1&pbj=1", checked.method + " " + checked.url);
        assertTrue(checked.body, checked.body.contains("session_token=xsC"));
        // containsAll checks only that these events occurred, not their order or position.
        assertTrue(coverLog().containsAll(Arrays.asList("adult_analyse:begin", "adult_analyse:succ")));
    }

    @Test
    public void failedAnalyseIsReturnedUnder110102() throws Exception {
        IBaseResponse<IVideoDetail> r = cover("vidF0000006");
        // When both handlers fail, the code is -110102 with the answer's message, and the data
        // still carries the parsed title.
        assertEquals(-110102, r.getCode());
        assertEquals("Video unavailable", r.getMsg());
        assertEquals("Title F", r.getData().getTitle());
        // Both handlers were tried, then the round ended with the last answer.
        assertEquals(Arrays.asList("cover_analyse:start:web_view", "cover_analyse:fail:web_view",
                "cover_analyse:start:watch_page", "cover_analyse:fail:watch_page"), coverLog());
    }

    @Test
    public void cacheStrategyTriesKeysInOrderAndPinsTheOneThatAnswered() {
        // Worked trace: with keys a, b, a, currentKey walks "a" then "b"; onSuccess pins "b",
        // leaving keys [b, a] with the duplicate "a" gone.
        CacheStrategy s = new CacheStrategy(Arrays.asList("a", "b", "a"));
        assertEquals("a", s.currentKey());
        assertEquals("b", s.currentKey());
        s.onSuccess();
        assertEquals(Arrays.asList("b", "a"), s.keys());
        // After the pin the walk restarts from the front: "b", then "a", then null once the list
        // is used up.
        assertEquals("b", s.currentKey());
        assertEquals("a", s.currentKey());
        assertNull(s.currentKey());
        // The call after null starts again from the first key.
        assertEquals("b", s.currentKey());
    }
}
