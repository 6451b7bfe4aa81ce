/*
 * Drives each feed and account job of YtbRequestParser against the answers under feed. Each test
 * checks both the parsed answer and the request the parser sent, read back from host.site. The
 * shared YoutubeParamsMap, cleared before each test, carries the API key, tokens and per-tab
 * continuation keys from a first page to its more request. So within a test a list call must come
 * before its more call. Some tests write those keys directly to reach the pages they need.
 */
package com.ixvonex.extractor.feed

import com.ixvonex.extractor.base.ytb.model.IBaseResponse
import com.ixvonex.extractor.base.ytb.model.param.*
import com.ixvonex.extractor.base.ytb.model.param.history.IRequestWatchTimeParam
import com.ixvonex.extractor.dex.common.response.FailedResponse
import com.ixvonex.extractor.dex.ytb.parse.YoutubeParamsMap
import com.ixvonex.extractor.dex.ytb.parse.bean.ChannelItem
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo
import com.ixvonex.extractor.dex.ytb.parse.bean.channel.ChannelTabItem
import com.ixvonex.extractor.dex.ytb.parse.bean.guide.GuideInfo
import com.ixvonex.extractor.dex.ytb.parse.cookie.CookieStore
import com.ixvonex.extractor.example.JobTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The feed and account jobs against src/test/resources/feed. */
class FeedJobsTest : JobTestBase() {
    override fun dataDir() = "feed"

    /**
     * The last request body is parsed afresh on each call, so it must be called after the job
     * whose request it checks.
     */
    private fun body() = JSONObject(host.site.lastRequest().body)
    /**
     * Every item is cast to IBaseItem, so a list of any other item type fails here.
     */
    private fun ids(r: IBaseResponse<out List<Any>?>) = r.data!!.map { (it as com.ixvonex.extractor.base.ytb.model.IBaseItem).id }
    /**
     * isRequestMore reads true, which the paged jobs take as asking for the continuation stored
     * under that tabTag.
     */
    private fun <T> more(type: Class<T>, tab: String) = param(type, """{"tabTag":"$tab","isRequestMore":true}""")

    @Test
    fun featuredRunsStatusCheckThenPagesWithStoredToken() {
        val first = parser.requestFeaturedList(param(IRequestHomeParam::class.java, """{"tabTag":"home","country":"US"}"""))
        assertEquals(listOf("home1", "PLx", "RDmix1"), ids(first))
        val mix = first.data!![2]
        // The third item is a mix whose URL joins the first video's id with the list id.
        assertEquals("mix" to "https://www.youtube.com/watch?v=home1&list=RDmix1", mix.contentType to mix.url)
        val status = host.site.requests()[0]
        // The first request is the GET status check of the home page, with the country passed as
        // gl.
        assertEquals("GET /www.youtube.com?gl=US", status.method + " " + status.url)
        val params = YoutubeParamsMap.getInstance()
        // The values read from that page now sit in the shared map for later jobs.
        assertEquals("KEY1", params[YoutubeParamsMap.INNERTUBE_API_KEY])
        assertEquals("XSRF1", params[YoutubeParamsMap.XSRF_TOKEN])
        assertEquals("PG1", params[YoutubeParamsMap.PAGE_ID])
        assertEquals("ACCT1", params[YoutubeParamsMap.ACCOUNT_MENU_CLICK_TRACKING])
        // Cookies set by the GET are kept by CookieStore and are sent again with the POST.
        assertEquals("YSC=y1; VISITOR_INFO1_LIVE=v1", CookieStore.getCookie())
        val post = host.site.lastRequest()
        assertEquals("/www.youtube.com/youtubei/v1/browse?key=KEY1", post.url)
        assertEquals("FEwhat_to_watch", body().getString("browseId"))
        // The visitorData in the POST's client context also comes from the page.
        assertEquals("VD1", body().getJSONObject("context").getJSONObject("client").getString("visitorData"))
        assertTrue(post.headers["cookie"]!!.contains("VISITOR_INFO1_LIVE=v1"))

        // The more request sends the stored continuation in place of a browseId.
        val next = parser.requestFeaturedList(more(IRequestHomeParam::class.java, "home"))
        assertEquals(listOf("home2"), ids(next))
        assertEquals("HOMECONT1", body().getString("continuation"))
        assertTrue(!body().has("browseId"))
        assertTrue(host.site.lastRequest().headers["cookie"]!!.contains("ST-1b="))
        // Three requests in all, the GET, the first POST and the continuation POST, so the status
        // check was not repeated.
        assertEquals(3, host.site.requests().size) // the status check ran once
    }

    @Test
    fun trendingAndItsTab() {
        val trending = parser.requestTrending(param(IRequestTrendingParam::class.java, "{}")).data!!
        assertEquals("FEtrending", body().getString("browseId"))
        assertEquals(listOf("Music"), trending.tabList.map { it.title })
        assertEquals(listOf("tr1"), trending.itemList.map { it.id })

        // JSONObject.quote turns the tab's endPoint into a JSON string literal so it can be
        // embedded in the param JSON.
        val tab = parser.requestTrendingTab(param(IRequestTrendingParam::class.java, """{"trendingTab":{"endPoint":${JSONObject.quote(trending.tabList[0].endPoint)}}}"""))
        assertEquals("MUSIC", body().getString("params"))
        assertEquals(listOf("tr1"), ids(tab))
    }

    @Test
    fun guideListsLinksAndChannels() {
        val guide = parser.requestGuide(param(IRequestParam::class.java, "{}")).data as GuideInfo
        assertEquals("/www.youtube.com/youtubei/v1/guide", host.site.lastRequest().pathOnly())
        // Guide items mix tabs and channels. Their ids are checked in order, and each is then cast
        // to its own item type.
        assertEquals(listOf("FEwhat_to_watch", "FEhistory", "UCchan1"), guide.itemList.map { it.id })
        assertEquals("https://www.youtube.com/feed/history", (guide.itemList[1] as ChannelTabItem).url)
        assertEquals("https://yt3.example/c.jpg", (guide.itemList[2] as ChannelItem).image)
    }

    @Test
    fun historyListThenPauseWithItsFeedbackToken() {
        val history = parser.requestHistoryList(param(IRequestHistoryListParam::class.java, "{}")).data!!
        assertEquals("CLEARTOK", history.clearOption!!.feedbackToken)
        assertEquals("PAUSE_OUTLINED", history.outlinedOption!!.type)
        assertEquals(40, history.itemList[0].percentWatched)
        assertEquals(listOf("h1", "h2"), history.itemList.map { it.id }) // h2's menu has no top-level button
        assertEquals("RMTOK", history.itemList[0].historyOption!!.feedbackToken)

        val option = history.outlinedOption!!
        // The pause option is rebuilt from the history answer's own fields, so its token and
        // tracking params go back in the request.
        val answer = parser.requestHandleHistory(param(IRequestHandleHistoryParam::class.java,
            """{"option":{"type":"${option.type}","trackingParams":"${option.trackingParams}","feedbackToken":"${option.feedbackToken}"}}""")).data!!
        assertEquals("PAUSETOK", body().getJSONArray("feedbackTokens").getString(0))
        assertEquals("PAU1", body().getJSONObject("context").getJSONObject("clickTracking").getString("clickTrackingParams"))
        // The answer is the opposite option, carrying the token that resumes.
        assertEquals("PLAY_OUTLINED" to "RESUMETOK", answer.type to answer.feedbackToken)
    }

    @Test
    fun addToHistoryAndWatchTimePingTheDetailUrls() {
        val added = parser.addToHistory(param(IRequestAddToHistoryParam::class.java,
            """{"videoDetail":{"videoStatsPlaybackUrl":"https://s.youtube.com/api/stats/playback?docid=v1&ns=yt"}}"""))
        assertEquals(true, added.data)
        assertEquals("GET /www.youtube.com/api/stats/playback?docid=v1&ns=yt", host.site.lastRequest().let { it.method + " " + it.url })
        val watched = parser.requestWatchTime(param(IRequestWatchTimeParam::class.java,
            """{"videoDetail":{"videoStatsWatchtimeUrl":"https://www.youtube.com/api/stats/watchtime?docid=v1"}}"""))
        assertEquals(true, watched.data)
        // pathOnly drops the query, so only the path is compared.
        assertEquals("/www.youtube.com/api/stats/watchtime", host.site.lastRequest().pathOnly())
    }

    @Test
    fun libraryShelvesByIcon() {
        val library = parser.requestLibrary(param(IRequestLibraryParam::class.java, "{}")).data!!
        assertEquals("FElibrary", body().getString("browseId"))
        // The totals come back as strings.
        assertEquals("3" to "7", library.watchLaterTotalCount to library.likeTotalCount)
        // single() fails unless each shelf holds exactly one item.
        assertEquals(listOf("lh1", "lw1", "PL1", "ll1"),
            listOf(library.historyList, library.watchLaterList, library.playlistList, library.likeList).map { it.single().id })
        assertEquals(10, library.historyList[0].percentWatched)
    }

    @Test
    fun likedListThenMore() {
        val first = parser.requestLikedList(param(IRequestLikedListParam::class.java, """{"tabTag":"liked"}"""))
        assertEquals("VLLL", body().getString("browseId"))
        assertEquals(listOf("lk1"), ids(first))
        assertEquals("/youtubei/v1/like/removelike", first.data!![0].removeLikeUrl)
        assertEquals(listOf("lk2"), ids(parser.requestLikedList(more(IRequestLikedListParam::class.java, "liked"))))
        assertEquals("LIKEDCONT1", body().getString("continuation"))
    }

    @Test
    fun watchLaterListThenMore() {
        assertEquals(listOf("wl1"), ids(parser.requestWatchLaterList(param(IRequestWatchLaterListParam::class.java, """{"tabTag":"wl"}"""))))
        assertEquals("VLWL", body().getString("browseId"))
        assertEquals(listOf("wl2"), ids(parser.requestWatchLaterList(more(IRequestWatchLaterListParam::class.java, "wl"))))
        assertEquals("WLCONT1", body().getString("continuation"))
    }

    @Test
    fun subscriptionVideosThenMore() {
        val first = parser.requestSubscriptionList(param(IRequestSubscriptionParam::class.java, """{"tabTag":"subs"}""")).data!!
        assertEquals("FEsubscriptions", body().getString("browseId"))
        assertEquals(listOf("s1", "s2"), first.videoList.map { it.id })
        assertEquals(listOf("UCchan1"), first.channelList.map { it.id })
        // The login event tells whether a cookie went out, never the cookie itself.
        assertEquals("1", host.log.events().single { it.tag == "login_status" }.params["cookie"])
        val next = parser.requestSubscriptionList(more(IRequestSubscriptionParam::class.java, "subs")).data!!
        assertEquals("SUBCONT1", body().getString("continuation"))
        assertEquals(listOf("s3"), next.videoList.map { it.id })
    }

    @Test
    fun subscribedChannelsThenMore() {
        val first = parser.requestSubscriptionChannelList(param(IRequestSubscriptionParam::class.java, """{"tabTag":"channels"}""")).data!!
        assertEquals("FEchannels", body().getString("browseId"))
        // The first page's only channel is marked subscribed.
        assertEquals(listOf(true), first.map { it.subscribed })
        val next = parser.requestSubscriptionChannelList(more(IRequestSubscriptionParam::class.java, "channels"))
        assertEquals("CHANCONT1", body().getString("continuation"))
        assertEquals(listOf("UCchan2"), ids(next))
    }

    @Test
    fun accountInfoUsesTheMenuTrackingAndStoresTheChannel() {
        val account = parser.requestAccountInfo(param(IRequestHomeParam::class.java, "{}")).data!!
        assertEquals("/www.youtube.com/youtubei/v1/account/account_menu?key=KEY1", host.site.lastRequest().url)
        assertEquals("ACCT1", body().getJSONObject("context").getJSONObject("clickTracking").getString("clickTrackingParams"))
        assertEquals(listOf("Ann", "ann@example.com", "PG1"), listOf(account.name, account.email, account.pageId))
        // The channel flag is checked both on the answer and in ChannelInfo's own state.
        assertTrue(account.hasChannel && ChannelInfo.hasChannel())
    }

    @Test
    fun continuationPageWithoutItemsGivesEachListsError() {
        for (tab in listOf("home", "liked", "wl", "subs", "channels")) {
            // Storing each tab's continuation key directly makes every job take the more path with
            // a token whose page has no items.
            YoutubeParamsMap.getInstance()[YoutubeParamsMap.CONTINUATION_KEY + tab] = "EMPTYCONT"
        }
        val codes = listOf(
            parser.requestFeaturedList(more(IRequestHomeParam::class.java, "home")),
            parser.requestLikedList(more(IRequestLikedListParam::class.java, "liked")),
            parser.requestWatchLaterList(more(IRequestWatchLaterListParam::class.java, "wl")),
            parser.requestSubscriptionList(more(IRequestSubscriptionParam::class.java, "subs")),
            parser.requestSubscriptionChannelList(more(IRequestSubscriptionParam::class.java, "channels"))
        ).map { it.code to (it.data as? Collection<*>)?.size }
        // Each job answers with its own error code. The subscription list's data is not a
        // collection, so its size reads null, while the others give an empty list.
        assertEquals(listOf(-100100 to 0, -260100 to 0, -170100 to 0, -190100 to null, -201000 to 0), codes)
    }

    @Test
    fun moreAfterTheLastPageSendsNoOldToken() {
        val lists = listOf<Pair<String, (String) -> IBaseResponse<*>>>(
            "liked" to { p -> parser.requestLikedList(param(IRequestLikedListParam::class.java, p)) },
            "wl" to { p -> parser.requestWatchLaterList(param(IRequestWatchLaterListParam::class.java, p)) },
            "subs" to { p -> parser.requestSubscriptionList(param(IRequestSubscriptionParam::class.java, p)) },
            "channels" to { p -> parser.requestSubscriptionChannelList(param(IRequestSubscriptionParam::class.java, p)) })
        for ((tab, job) in lists) {
            job("""{"tabTag":"$tab"}""")
            val more = """{"tabTag":"$tab","isRequestMore":true}"""
            assertEquals(200, job(more).code) // the second page holds no continuation
            // A third request follows the last page. No old token is sent, so the request carries
            // no continuation and fails.
            val after = job(more)
            // tab is the assertion message, naming the list that failed.
            assertTrue(tab, after is FailedResponse && !body().has("continuation"))
        }
    }

    @Test
    fun nonPagedJobsAnswerNoMore() {
        val codes = listOf(
            parser.requestTrending(more(IRequestTrendingParam::class.java, "t")),
            parser.requestGuide(more(IRequestParam::class.java, "g")),
            parser.requestHistoryList(more(IRequestHistoryListParam::class.java, "h")),
            parser.requestLibrary(more(IRequestLibraryParam::class.java, "l")),
            parser.requestAccountInfo(more(IRequestHomeParam::class.java, "a")),
            parser.addToHistory(param(IRequestAddToHistoryParam::class.java,
                """{"isRequestMore":true,"videoDetail":{"videoStatsPlaybackUrl":"https://www.youtube.com/api/stats/playback"}}"""))
        ).map { it.code to it.msg }
        // Each job without paging answers a more request with its own code and the message "no
        // more", without parsing a page.
        assertEquals(listOf(-120100, -140100, -180100, -220100, -230100, -150100).map { it to "no more" }, codes)
    }

    @Test
    fun failedAnswerIsFailedResponse() {
        // No answer file for this ping: the stand-in says 404 and the parser is never reached.
        val answer = parser.addToHistory(param(IRequestAddToHistoryParam::class.java,
            """{"videoDetail":{"videoStatsPlaybackUrl":"https://www.youtube.com/api/stats/missing"}}"""))
        assertTrue(answer is FailedResponse)
        // The 404 status becomes the answer's code.
        assertEquals(404, answer.code)
    }
}
