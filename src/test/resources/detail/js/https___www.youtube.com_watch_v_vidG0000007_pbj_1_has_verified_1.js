analysers["https://www.youtube.com/watch?v=vidG0000007&pbj=1&has_verified=1"] = function (url) {
  vbrowser.httpBeginGetAll();
  vbrowser.httpAddUrl("https://www.youtube.com/oembed?format=json&url=" + encodeURIComponent(url));
  vbrowser.httpAddUrl("https://www.youtube.com/missing");
  vbrowser.httpGetAll("onAll('" + url + "')");
};
function onAll(url) {
  var m = JSON.parse(vbrowser.httpGetResAtIndex(0));
  vbrowser.setVideoInfo(JSON.stringify({id: "vidG0000007", url: url, title: m.title + vbrowser.httpGetResAtIndex(1),
    author: m.author_name, image: m.thumbnail_url, videoList: [{url: "https://rr.googlevideo.com/g.mp4"}]}));
}
