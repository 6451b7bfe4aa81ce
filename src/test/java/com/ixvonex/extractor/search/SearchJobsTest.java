/*
 * Runs the parser's search and suggestion jobs against recorded answers, and checks both the
 * results and the requests that host.site recorded. Every param comes from search(), which fixes
 * the filter, language and country, so only the keyword and isRequestMore vary. requestSearch
 * keeps the continuation of the last page it read. A "more" call sends that continuation in place
 * of the query, and a new first-page search replaces it. When none is kept, "more" fails with
 * -300100 and sends nothing.
 */
package com.ixvonex.extractor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvonex.extractor.base.ytb.model.IBaseItem;
import com.ixvonex.extractor.base.ytb.model.IBaseResponse;
import com.ixvonex.extractor.base.ytb.model.param.IRequestSearchParam;
import com.ixvonex.extractor.example.JobTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search and suggestion jobs against the fixtures in resources/search. */
public class SearchJobsTest extends JobTestBase {

    @Override
    protected String dataDir() {
        return "search";
    }

    /**
     * The keyword is spliced into the JSON text as is, so it must hold no quote or backslash. The
     * filter EgIQAQ is the params value the search body is expected to carry.
     */
    private IRequestSearchParam search(String keyword, boolean more) {
        return param(IRequestSearchParam.class, "{\"keyword\":\"" + keyword + "\",\"filter\":\"EgIQAQ\","
                + "\"isRequestMore\":" + more + ",\"language\":\"en\",\"country\":\"US\"}");
    }

    /**
     * Each item becomes contentType:id, e.g. video:catvideo001, in list order, so one assertion
     * checks the types, the ids and their order together.
     */
    private static List<String> ids(IBaseResponse<List<IBaseItem>> response) {
        List<String> out = new ArrayList<>();
        for (IBaseItem item : response.getData()) {
            out.add(item.getContentType() + ":" + item.getId());
        }
        return out;
    }

    @Test
    public void searchListsFirstPageThenMoreSendsItsContinuation() throws Exception {
        IBaseResponse<List<IBaseItem>> first = parser.requestSearch(search("cats", false));
        // Items keep the page's order whatever their type: channel, video, playlist, video.
        assertEquals(Arrays.asList("channel:UCcats", "video:catvideo001", "playlist:PLcats", "video:catvideo002"), ids(first));
        assertEquals("Funny cats", first.getData().get(1).getTitle());
        JSONObject body = new JSONObject(host.site.lastRequest().body);
        assertTrue(host.site.lastRequest().url.startsWith("/www.youtube.com/youtubei/v1/search?key="));
        assertEquals("cats", body.getString("query"));
        assertEquals("EgIQAQ", body.getString("params"));

        IBaseResponse<List<IBaseItem>> second = parser.requestSearch(search("cats", true));
        body = new JSONObject(host.site.lastRequest().body);
        // The continuation and click tracking come from the first page's answer, and the body no
        // longer carries the query.
        assertEquals("SEARCH_PAGE_2", body.getString("continuation"));
        assertEquals("SCT2", body.getJSONObject("context").getJSONObject("clickTracking").getString("clickTrackingParams"));
        assertTrue(!body.has("query"));
        assertEquals(Arrays.asList("video:catvideo003"), ids(second));
    }

    @Test
    public void newSearchResetsPagingAndMoreAfterLastPageSendsNothing() {
        parser.requestSearch(search("cats", false));
        // A new search drops the cats continuation: its single page names no next one.
        assertEquals(Arrays.asList("video:dogvideo001"), ids(parser.requestSearch(search("dogs", false))));
        // The request count taken here shows that the failing "more" call sends nothing.
        int sent = host.site.requests().size();
        IBaseResponse<List<IBaseItem>> more = parser.requestSearch(search("dogs", true));
        assertEquals(-300100, more.getCode());
        assertTrue(more.getData().isEmpty());
        assertEquals(sent, host.site.requests().size());

        // A search the site does not answer keeps no page either.
        assertEquals(404, parser.requestSearch(search("nothing", false)).getCode());
        assertEquals(-300100, parser.requestSearch(search("nothing", true)).getCode());
    }

    @Test
    public void suggestionsFromJsonpOrPlainArray() {
        // Suggestions reuse the search param: the keyword becomes q and the language becomes hl.
        IBaseResponse<List<? extends String>> jsonp = parser.requestAssociateSearch(search("cats", false));
        assertEquals(Arrays.asList("cats", "cats meowing", "cats vs cucumbers"), jsonp.getData());
        assertEquals("/clients1.google.com/complete/search", host.site.lastRequest().pathOnly());
        assertEquals("cats", host.site.lastRequest().queryParam("q"));
        assertEquals("en", host.site.lastRequest().queryParam("hl"));

        // Per the test name, the dogs answer is a plain array rather than JSONP, and it yields the
        // same list form.
        assertEquals(Arrays.asList("dogs barking", "dogs 101"), parser.requestAssociateSearch(search("dogs", false)).getData());
    }
}
