// Host analyse script (test input): per-url scripts register an analyser for their URL.
var analysers = {};
function vid_mate_get_video_info_on_blank(url) {
  var analyse = analysers[url];
  if (analyse) analyse(url); else vbrowser.setVideoError("-1", "no analyser for " + url);
}
