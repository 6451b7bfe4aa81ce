/*
 * Requests the home tab's featured list against the answers under feed/noctx, then reads the
 * client version and visitor data from the context of the last body that host.site recorded.
 */
package com.ixvonex.extractor.feed

import com.ixvonex.extractor.base.ytb.model.param.IRequestHomeParam
import com.ixvonex.extractor.example.JobTestBase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

/** A home page without an INNERTUBE_CONTEXT object: the status check rebuilds the context from the page's keys. */
class PageWithoutContextTest : JobTestBase() {
    override fun dataDir() = "feed/noctx"

    @Test
    fun browsePostCarriesTheRebuiltContext() {
        parser.requestFeaturedList(param(IRequestHomeParam::class.java, """{"tabTag":"home"}"""))
        val client = JSONObject(host.site.lastRequest().body).getJSONObject("context").getJSONObject("client")
        // Comparing one Pair checks both values in a single assertion, and a failure shows both.
        assertEquals("2.9" to "VD9", client.getString("clientVersion") to client.getString("visitorData"))
    }
}
