/*
 * Tests the parser's channel requests: the channel page, the home, about, videos, playlists and
 * channels tabs, subscribing, and channel creation. Each test builds its params from JSON, calls
 * the parser, then checks both the returned model and the last request recorded by the host's
 * site. Every "ThenMore" test depends on call order: the second call, with isRequestMore true,
 * sends a continuation token and click-tracking value that only the first answer could have
 * supplied. State carries between calls through YoutubeParamsMap and PrefStore, and in the
 * subscribe test through the param object itself. The last test fixes the negative codes returned
 * for missing tabs, a page without initial data, an empty continuation and an unanswered request.
 */
package com.ixvonex.extractor.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvonex.extractor.base.ytb.model.IBaseItem;
import com.ixvonex.extractor.base.ytb.model.IBaseResponse;
import com.ixvonex.extractor.base.ytb.model.IChannelInfo;
import com.ixvonex.extractor.base.ytb.model.IChannelItem;
import com.ixvonex.extractor.base.ytb.model.channel.IChannelShelfInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_about.IChannelAboutInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_channel.IChannelChannelInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_home.IChannelHomeInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_playlist.IChannelPlaylistInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_video.IChannelVideoInfo;
import com.ixvonex.extractor.base.ytb.model.param.IRequestChannelParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscribeParam;
import com.ixvonex.extractor.base.ytb.model.param.account.IRequestCreateChannelParam;
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelHomeParam;
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelTabParam;
import com.ixvonex.extractor.dex.common.util.PrefStore;
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap;
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo;
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_channel.ChannelChannelInfo;
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.tab_playlist.ChannelPlaylistInfo;
import com.ixvonex.extractor.example.JobTestBase;
import com.ixvonex.extractor.stub.site.SiteStandIn;

import org.junit.Test;

/** The channel jobs against the fixtures in resources/channel. */
public class ChannelJobsTest extends JobTestBase {

    private static final String SITE = "/www.youtube.com/";
    /**
     * The third slot is unquoted so that a boolean formats as a JSON literal (true or false)
     * rather than a string.
     */
    private static final String TAB = "{\"browseId\":\"%s\",\"params\":\"%s\",\"isRequestMore\":%s}";

    @Override
    protected String dataDir() {
        // Names the data directory these tests read, matching the class comment.
        return "channel";
    }

    /**
     * The params value is always "tp", so tests can find it in the request body; e.g.
     * tab("UCdemo", true) gives {"browseId":"UCdemo","params":"tp","isRequestMore":true}.
     */
    private static IRequestChannelTabParam tab(String browseId, boolean more) {
        return param(IRequestChannelTabParam.class, String.format(TAB, browseId, "tp", more));
    }

    /** Asserts a "more" request was the browse POST carrying the token and tracking params. */
    private void assertMoreRequest(String token, String tracking) {
        assertEquals("POST", last().method);
        assertEquals(SITE + "youtubei/v1/browse", last().pathOnly());
        assertEquals(token, lastBody().get("continuation").getAsString());
        // Each tab's data pairs its own token with its own tracking value, e.g. "vid-more-1" with
        // "vid-ct", so a token sent from the wrong tab fails here.
        assertEquals(tracking, lastTracking());
    }

    @Test
    public void channelInfoPageThenMore() {
        // The JSON is left unclosed so the same prefix can end with "}" for the first page or with
        // ",\"isRequestMore\":true}" for the next one.
        String p = "{\"channelUrl\":\"https://www.youtube.com/channel/UCdemo/videos\",\"tabTag\":\"videos\"";
        IBaseResponse<IChannelInfo> first = parser.requestChannelInfo(param(IRequestChannelParam.class, p + "}"));
        // The first page is a GET of the channel URL's path, while the following page goes out as
        // a POST to the browse endpoint.
        assertEquals("GET", last().method);
        assertEquals(SITE + "channel/UCdemo/videos", last().pathOnly());
        IChannelInfo info = first.getData();
        assertEquals("Demo", info.getTitle());
        assertEquals("https://www.youtube.com/channel/UCdemo/videos", info.getUrl());
        assertEquals("1K subscribers", info.getSubscriberCount());
        assertEquals("/youtubei/v1/subscription/subscribe", info.getSubscribeUrl());
        assertEquals("v1", info.getVideoList().get(0).getId());
        assertEquals("UCdemo", info.getVideoList().get(0).getChannelId());
        // This flag is true only when the first answer offers another page, which is the case that
        // makes the following call meaningful.
        assertTrue(info.getHasMoreVideo());

        IBaseResponse<IChannelInfo> more =
                parser.requestChannelInfo(param(IRequestChannelParam.class, p + ",\"isRequestMore\":true}"));
        // The token and tracking value sent here come from the first answer, so this call fails if
        // run without the one before it.
        assertMoreRequest("chan-more-1", "chan-ct");
        assertEquals("v2", more.getData().getVideoList().get(0).getId());
        // The continuation answer reports the bare channel URL, without the "/videos" tab suffix
        // the first page kept.
        assertEquals("https://www.youtube.com/channel/UCdemo", more.getData().getUrl());
        assertFalse(more.getData().getHasMoreVideo());
    }

    @Test
    public void channelHomeRewritesUrlThenMore() {
        // A mobile-host URL with no tab path is the case the URL rewrite handles.
        String p = "{\"channelUrl\":\"https://m.youtube.com/channel/UCdemo\",\"tabTag\":\"home\"";
        IBaseResponse<IChannelHomeInfo> first = parser.requestChannelHomeInfo(param(IRequestChannelHomeParam.class, p + "}"));
        assertEquals(SITE + "channel/UCdemo/featured", last().pathOnly());
        IChannelHomeInfo home = first.getData();
        assertEquals("Demo", home.getTitle());
        assertEquals("About demo", home.getDesc());
        assertEquals("v0", home.getFeaturedVideo().getId());
        IChannelShelfInfo shelf = home.getShelfList().get(0);
        assertEquals("Uploads", shelf.getTitle());
        assertEquals("video", shelf.getInfoType());
        assertEquals("PL1", shelf.getItemList().get(1).getId());
        // More shelves are reported, which is what lets the following isRequestMore call return
        // the next shelf page.
        assertTrue(home.getHasMoreShelves());

        IBaseResponse<IChannelHomeInfo> more =
                parser.requestChannelHomeInfo(param(IRequestChannelHomeParam.class, p + ",\"isRequestMore\":true}"));
        assertMoreRequest("home-more-1", "home-ct");
        assertEquals("PL2", more.getData().getShelfList().get(0).getItemList().get(0).getId());
        // The second shelf page is the last one.
        assertFalse(more.getData().getHasMoreShelves());
    }

    @Test
    public void channelAbout() {
        // The about tab has no continuation here; only a first request is checked.
        IBaseResponse<IChannelAboutInfo> about = parser.requestChannelAboutInfo(tab("UCdemo", false));
        // The tab param's browseId and params are copied into the JSON body of the browse request
        // as fields of the same names.
        assertEquals("UCdemo", lastBody().get("browseId").getAsString());
        assertEquals("tp", lastBody().get("params").getAsString());
        assertEquals("About demo", about.getData().getDesc());
        assertEquals("10 views", about.getData().getViewCount());
        assertEquals("https://example.com", about.getData().getPlatformList().get(0).getLink());
    }

    @Test
    public void channelVideosThenMore() {
        // The params value "tp" from tab() must reach the body unchanged, as the tab selector.
        IBaseResponse<IChannelVideoInfo> first = parser.requestChannelVideoInfo(tab("UCdemo", false));
        assertEquals("tp", lastBody().get("params").getAsString());
        assertEquals("v1", first.getData().getItemList().get(0).getId());
        assertTrue(first.getData().getHasMoreVideos());

        // The same browseId with isRequestMore true makes the job use the continuation saved from
        // the first videos answer.
        IBaseResponse<IChannelVideoInfo> more = parser.requestChannelVideoInfo(tab("UCdemo", true));
        assertMoreRequest("vid-more-1", "vid-ct");
        assertEquals("v2", more.getData().getItemList().get(0).getId());
        assertFalse(more.getData().getHasMoreVideos());
    }

    @Test
    public void channelPlaylistsThenMore() {
        IBaseResponse<IChannelPlaylistInfo> first = parser.requestChannelPlaylistInfo(tab("UCdemo", false));
        assertEquals("PL1", first.getData().getItemList().get(0).getId());
        // The filter is read through the ChannelPlaylistInfo class; its params "pp" come from the
        // answer and are distinct from the request's "tp".
        assertEquals("pp", ((ChannelPlaylistInfo) first.getData()).getFilter().get(0).getParams());

        IBaseResponse<IChannelPlaylistInfo> more = parser.requestChannelPlaylistInfo(tab("UCdemo", true));
        assertMoreRequest("pl-more-1", "pl-ct");
        assertEquals("PL2", more.getData().getItemList().get(0).getId());
    }

    @Test
    public void channelChannelsThenMore() {
        IBaseResponse<IChannelChannelInfo> first = parser.requestChannelChannelInfo(tab("UCdemo", false));
        assertEquals("UCdemo", lastBody().get("browseId").getAsString());
        IChannelChannelInfo info = first.getData();
        // Items are cast to IBaseItem to read title and id, while getSubscribeUrl is read from the
        // list's own element type.
        assertEquals("Other", ((IBaseItem) info.getItemList().get(0)).getTitle());
        assertEquals("/youtubei/v1/subscription/subscribe", info.getItemList().get(0).getSubscribeUrl());
        assertEquals("Subscriptions", ((ChannelChannelInfo) info).getFilter().get(0).getTitle());
        assertTrue(info.getHasMoreChannels());
        // With a grid present, the grid's items fill the item list and the shelf list stays empty;
        // gridOrShelves checks the opposite case.
        assertTrue(info.getShelfList().isEmpty());

        IBaseResponse<IChannelChannelInfo> more = parser.requestChannelChannelInfo(tab("UCdemo", true));
        assertMoreRequest("ch-more-1", "ch-ct");
        assertEquals("UCthird", ((IBaseItem) more.getData().getItemList().get(0)).getId());
        // The continuation answer's first item is a channel id not seen on the first page, and it
        // ends the paging.
        assertFalse(more.getData().getHasMoreChannels());
    }

    @Test
    public void subscribeThenUnsubscribe() {
        // subscribeParam is a JSON fragment without braces, "channelIds":["UCdemo"],"params":"sp",
        // which the job splices into the request body as top-level fields, as the two checks below
        // show.
        IRequestSubscribeParam p = param(IRequestSubscribeParam.class, "{\"channelItem\":{\"subscribed\":false,"
                + "\"subscribeUrl\":\"/youtubei/v1/subscription/subscribe\",\"subscribeClickParams\":\"sub-ct\","
                + "\"subscribeParam\":\"\\\"channelIds\\\":[\\\"UCdemo\\\"],\\\"params\\\":\\\"sp\\\"\","
                + "\"unsubscribeUrl\":\"/youtubei/v1/subscription/unsubscribe\",\"unsubscribeClickParams\":\"unsub-ct\","
                + "\"unsubscribeParam\":\"\\\"channelIds\\\":[\\\"UCdemo\\\"]\"}}");
        // Because the item says subscribed false, the subscribe URL and its tracking value
        // "sub-ct" are chosen.
        IBaseResponse<IChannelItem> on = parser.requestSubscribe(p);
        assertEquals(SITE + "youtubei/v1/subscription/subscribe", last().pathOnly());
        assertEquals("UCdemo", lastBody().getAsJsonArray("channelIds").get(0).getAsString());
        assertEquals("sp", lastBody().get("params").getAsString());
        assertEquals("sub-ct", lastTracking());
        assertTrue(on.getData().getSubscribed());
        // The job also flips the channel item inside the passed param, not only the returned one;
        // the next call depends on that change.
        assertTrue(p.getChannelItem().getSubscribed());

        // The item now says subscribed, so the same call unsubscribes.
        IBaseResponse<IChannelItem> off = parser.requestSubscribe(p);
        // The unsubscribe URL and tracking value "unsub-ct" are chosen now, with no change to the
        // param by the test.
        assertEquals(SITE + "youtubei/v1/subscription/unsubscribe", last().pathOnly());
        assertEquals("unsub-ct", lastTracking());
        assertFalse(off.getData().getSubscribed());
    }

    @Test
    public void createChannelTwoSteps() {
        // Resets the stored channel state before creation; hasChannel reading true at the end
        // shows the job wrote to it.
        PrefStore.putString(ChannelInfo.PREF_KEY, null);
        IBaseResponse<Boolean> created = parser.requestCreateChannel(param(IRequestCreateChannelParam.class,
                "{\"creationToken\":\"form-1\",\"creationSource\":\"src\",\"creationClickTrackingParams\":\"form-ct\"}"));
        // Creation takes two requests: first the form request, carrying creationToken as
        // channelCreationToken and creationSource as source.
        SiteStandIn.Request form = host.site.requestsTo("channel/get_channel_creation_form").get(0);
        JsonObject formBody = JsonParser.parseString(form.body).getAsJsonObject();
        assertEquals("form-1", formBody.get("channelCreationToken").getAsString());
        assertEquals("src", formBody.get("source").getAsString());
        // The final create request carries a token "create-1" and tracking "make-ct" that are not
        // in the param, so both come from the form answer; the form step must succeed first.
        assertEquals(SITE + "youtubei/v1/channel/create_channel", last().pathOnly());
        assertEquals("create-1", lastBody().get("channelCreationToken").getAsString());
        assertEquals("make-ct", lastTracking());
        assertTrue(created.getData());
        assertTrue(ChannelInfo.hasChannel());
    }

    @Test
    public void gridOrShelves() {
        // Channels tab without a grid: its shelves are read, with channel items.
        IChannelChannelInfo shelves = parser.requestChannelChannelInfo(tab("UCshelf", false)).getData();
        // Without a grid the item list is empty and there is no next page, while the shelves hold
        // the content.
        assertTrue(shelves.getItemList().isEmpty());
        assertFalse(shelves.getHasMoreChannels());
        // Shelves from this tab are typed "channel" and hold channel items.
        assertEquals("channel", shelves.getShelfList().get(0).getInfoType());
        assertEquals("UCother", shelves.getShelfList().get(0).getItemList().get(0).getId());

        // Channel page whose first filled tab is the home tab: videos come from its shelf.
        IChannelInfo info = parser.requestChannelInfo(param(IRequestChannelParam.class,
                "{\"channelUrl\":\"https://www.youtube.com/channel/UCdemo/featured\",\"tabTag\":\"f\"}")).getData();
        // With tabTag "f" the page's first filled tab is the home tab, and its shelf supplies the
        // video list, with no next page.
        assertEquals("v1", info.getVideoList().get(0).getId());
        assertFalse(info.getHasMoreVideo());
    }

    @Test
    public void missingTabAndErrorCodes() {
        // UCshelf has only a channels tab.
        assertEquals(-240001, parser.requestChannelVideoInfo(tab("UCshelf", false)).getCode());
        // Each missing tab has its own code: videos -240001, playlists -240002, about -240004.
        assertEquals(-240002, parser.requestChannelPlaylistInfo(tab("UCshelf", false)).getCode());
        assertEquals(-240004, parser.requestChannelAboutInfo(tab("UCshelf", false)).getCode());
        // A page without ytInitialData.
        String broken = "{\"channelUrl\":\"https://www.youtube.com/channel/UCbroken\",\"tabTag\":\"x\"}";
        // A page without ytInitialData gives -240000 for the channel page request.
        assertEquals(-240000, parser.requestChannelInfo(param(IRequestChannelParam.class, broken)).getCode());
        // The videos page's home tab is empty.
        assertEquals(-240005, parser.requestChannelHomeInfo(param(IRequestChannelHomeParam.class,
                "{\"channelUrl\":\"https://www.youtube.com/channel/UCdemo\",\"tabTag\":\"videos\"}")).getCode());
        // A continuation answer without items.
        YoutubeParamsMap.getInstance().put(YoutubeParamsMap.CHANNELS_TOKEN_KEY_PREFIX + "UCx", "empty");
        // Seeding a continuation token under CHANNELS_TOKEN_KEY_PREFIX plus the browse id lets an
        // isRequestMore call run without a first page.
        IBaseResponse<IChannelChannelInfo> empty = parser.requestChannelChannelInfo(tab("UCx", true));
        // An answer with no items gives -240103 but still returns data, with an empty item list
        // rather than null.
        assertEquals(-240103, empty.getCode());
        assertTrue(empty.getData().getItemList().isEmpty());
        // No answer at all (no fixture): the HTTP failure comes back.
        assertEquals(404, parser.requestChannelChannelInfo(tab("UCnone", false)).getCode());
    }
}
