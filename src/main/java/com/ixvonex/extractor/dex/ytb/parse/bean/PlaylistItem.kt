/*
 * A plain mutable holder for one playlist entry; every property starts as an empty string, so a
 * field the parser does not set stays empty rather than null.
 */
package com.ixvonex.extractor.dex.ytb.parse.bean

import com.ixvonex.extractor.base.ytb.model.IPlaylistItem

/**
 * One playlist entry of a list (library, channel playlists tab, shelves, home feed mixes). Built by
 * ItemParser.parsePlaylistItem.
 */
class PlaylistItem : IPlaylistItem {
    override var id: String = ""
    override var url: String = ""
    override var image: String = ""
    override var title: String = ""
    override var desc: String = ""
    override var contentType: String = ""
}
