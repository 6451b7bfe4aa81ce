analysers["https://www.youtube.com/watch?v=vidD0000004&pbj=1&has_verified=1"] = function (url) {
  vbrowser.httpReq("https://www.youtube.com/oembed?format=json&url=" + encodeURIComponent(url), "onMeta('" + url + "')");
};
function onMeta(url) {
  var m = JSON.parse(vbrowser.getHttpRes());
  vbrowser.setVideoInfo(JSON.stringify({id: "vidD0000004", url: url, title: m.title, author: m.author_name,
    image: m.thumbnail_url, publishAt: "2024-01-04", videoList: [{url: "https://rr.googlevideo.com/d.mp4"}]}));
}
