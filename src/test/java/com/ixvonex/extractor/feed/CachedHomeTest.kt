/*
 * Checks that a home page carrying the grid in its initial data answers the first featured-list
 * request from that page alone. A second request then spends nothing cached and goes to the browse
 * endpoint, which this folder gives no answer for.
 */
package com.ixvonex.extractor.feed

import com.ixvonex.extractor.base.ytb.model.param.IRequestHomeParam
import com.ixvonex.extractor.dex.common.response.FailedResponse
import com.ixvonex.extractor.example.JobTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A home page whose ytInitialData holds the rich grid: its answer is served once, without a POST. */
class CachedHomeTest : JobTestBase() {
    override fun dataDir() = "feed/cached"

    @Test
    fun homePageGridIsServedOnceThenTheBrowsePostIsSent() {
        val p = param(IRequestHomeParam::class.java, """{"tabTag":"home"}""")
        val first = parser.requestFeaturedList(p)
        assertEquals(listOf("cached1"), first.data!!.map { it.id })
        // Only one GET reached the site, so the first answer came from the page itself, with no
        // POST.
        assertEquals(listOf("GET"), host.site.requests().map { it.method })

        // The cache is spent: the browse POST goes out, and this folder has no answer for it.
        val second = parser.requestFeaturedList(p)
        assertTrue(second is FailedResponse)
        // KEY1 in the URL shows that the API key stored from the page's GET is reused for the
        // POST.
        assertEquals("/www.youtube.com/youtubei/v1/browse?key=KEY1", host.site.lastRequest().url)
    }
}
