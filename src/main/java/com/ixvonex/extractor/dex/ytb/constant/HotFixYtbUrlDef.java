/*
 * Holds the fixed endpoint strings for the desktop and mobile YouTube sites, their youtubei API,
 * several ad offer services and a search-suggestion service. Many constants are built by appending
 * a path to a home-page base constant, so editing a base changes every URL derived from it.
 * Strings ending in "key=", "ctoken=", "search_query=" or "?" are prefixes that callers finish by
 * appending a value, while those containing %s are templates filled in with String.format.
 */
package com.ixvonex.extractor.dex.ytb.constant;

/**
 * Every field here is implicitly public static final, and since each is a literal or a
 * concatenation of literals, each is a compile-time constant that the compiler copies into classes
 * using it, so those classes must be recompiled to see a changed value.
 */
public interface HotFixYtbUrlDef {

    //Mobile
    String URL_MOBILE_HOME_PAGE = "https://m.youtube.com/";
    String URL_MOBILE_FEATURED = URL_MOBILE_HOME_PAGE + "?pbj=1";
    /**
     * The caller appends the key value after "key="; the other youtubei constants ending in "key="
     * are used the same way.
     */
    String URL_MOBILE_FEATURED_LOAD_MORE = "https://m.youtube.com/youtubei/v1/browse?key=";

    String URL_MOBILE_SUBSCRIPTIONS = URL_MOBILE_HOME_PAGE + "feed/subscriptions?pbj=1";

    String URL_YTB_HOME_PAGE = "https://www.youtube.com";
    String URL_YTB_HOME_PAGE_NEW = "https://www.youtube.com/new?optin=true";
    String URL_YTB_FEATURED = URL_YTB_HOME_PAGE + "/?pbj=1";
    /**
     * A continuation token is appended after "ctoken=" to request the next page of results.
     */
    String URL_YTB_LOAD_MORE = URL_YTB_HOME_PAGE + "/browse_ajax?ctoken=";
    /**
     * The continue target is percent-encoded so that its own "?" and "=" stay inside that one
     * parameter and are not read as part of the outer query string.
     */
    String URL_YTB_LOGOUT = URL_MOBILE_HOME_PAGE + "logout?continue=https%3A%2F%2Fm.youtube.com%3Fnoapp%3D1&service=youtube";
    String URL_YTB_GUIDE = URL_YTB_HOME_PAGE + "/guide_ajax?action_load_guide=1";
    String URL_GUIDE = "https://www.youtube.com/youtubei/v1/guide?key=";

    // 订阅
    String URL_YTB_CHANNELS = URL_YTB_HOME_PAGE + "/feed/channels/?pbj=1";

    // 观看历史  History
    String URL_YTB_HISTORY = URL_YTB_HOME_PAGE + "/feed/history?pbj=1";

    // 通知页
    String URL_NOTIFICATION_MENU = "https://www.youtube.com/youtubei/v1/notification/get_notification_menu?key=";
    String URL_UNSEEN_COUNT = "https://www.youtube.com/youtubei/v1/notification/get_unseen_count?key=";

    // 订阅
    String URL_YTB_SUBSCRIPTION = URL_YTB_HOME_PAGE + "/feed/subscriptions";

    // 游戏 热门频道官方认证
    String URL_YTB_GAMING = URL_YTB_HOME_PAGE + "/channel/UCOpNcN46UbXVtpKMrmU4Abg?pbj=1";
    String URL_MOBILE_GAMING_CHANNEL = "https://m.youtube.com/gaming?pbj=1";


    /**
     * Shares its channel ID with URL_YTB_GAMING, so changing the ID in one place requires changing
     * it in the other.
     */
    String URL_MOBILE_GAMING_CHANNEL_LOAD_MORE = "https://m.youtube.com/channel/UCOpNcN46UbXVtpKMrmU4Abg/featured?ctoken=";


    /**
     * Shares its channel ID with URL_YTB_MUSIC and with the load-more constant on the next line.
     */
    String URL_MOBILE_MUSIC_CHANNEL = "https://m.youtube.com/channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ?pbj=1";
    String URL_MOBILE_MUSIC_CHANNEL_LOAD_MORE = "https://m.youtube.com/channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ/featured?ctoken=";

    String URL_MOBILE_NEWS_CHANNEL = "https://m.youtube.com/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?pbj=1";
    String URL_MOBILE_NEWS_CHANNEL_LOAD_MORE = "https://m.youtube.com/newucnews/featured?ctoken=";


    // 音乐 热门频道官方认证
    String URL_YTB_MUSIC = URL_YTB_HOME_PAGE + "/channel/UC-9-kyTW8ZkZNDHQJ6FgpwQ?pbj=1";

    // 新闻 热门频道官方认证
    String URL_YTB_NEWS = URL_YTB_HOME_PAGE + "/channel/UCYfdidRxbB8Qhf0Nx7ioOYw?pbj=1";

    // 体育 热门频道官方认证
    String URL_YTB_SPORTS = URL_YTB_HOME_PAGE + "/channel/UCEgdi0XIXXZ-qJOFPf4JSKw?pbj=1";
    /**
     * Shares its channel ID with URL_YTB_SPORTS and with URL_MOBILE_SPORTS_CHANNEL_LOAD_MORE.
     */
    String URL_MOBILE_SPORTS_CHANNEL = "https://m.youtube.com/channel/UCEgdi0XIXXZ-qJOFPf4JSKw?pbj=1";


    String URL_MOBILE_SPORTS_CHANNEL_LOAD_MORE = "https://m.youtube.com/channel/UCEgdi0XIXXZ-qJOFPf4JSKw/featured?ctoken=";


    // Mobile WatchLater url
    String URL_MOBILE_WATCH_LATER = "https://m.youtube.com/service_ajax?name=playlistEditEndpoint";


    // 点赞、取消点赞、稍后观看 、取消稍后观看
    String URL_YTB_BUSINESS_WATCH_LATER = "https://www.youtube.com/service_ajax?name=playlistEditEndpoint";
    String URL_YTB_BUSINESS_LIKE = "https://www.youtube.com/service_ajax?name=likeEndpoint";
    String URL_YTB_BUSINESS_CLEAN_HISTORY = "https://www.youtube.com/service_ajax?name=feedbackEndpoint";

    // 视频信息、视频页面
    String videoItemInterfaceUrl = "https://www.youtube.com/get_video_info?video_id=%s&asv=3&el=detailpage&hl=en_US&sts=16230";
    /**
     * Filled as String.format(videoItemHtmlUrl, videoId); the mobile variant below takes the same
     * single argument.
     */
    String videoItemHtmlUrl = "https://www.youtube.com/watch?v=%s";
    String videoItemMobileUrl = "https://m.youtube.com/watch?v=%s";


    // 观看列表
    String URL_YTB_WATCH_LIST = "https://www.youtube.com/playlist?";

    // 播放列表明细
    String URL_YTB_PLAYLIST_DETAIL = "https://www.youtube.com/playlist?";

    // 视频详情
    String URL_YTB_VIDEO_DETAIL = "https://www.youtube.com/watch?";

    // 搜索页
    String URL_SEARCH = "https://www.youtube.com/youtubei/v1/search?key=";

    // 搜索联想
    String URL_ASSOCIATE_SEARCH = "https://clients1.google.com/complete/search?";

    //搜索context
    String MOBILE_SEARCH_URL = "https://m.youtube.com/results?search_query=";
    String MOBILE_SEARCH_MORE_URL = "https://m.youtube.com/youtubei/v1/search?key=";

    // 添加到观看列表、新增观看列表、编辑观看列表、获取已存在列表
    String URL_YTB_VIDEO_PLAYLIST = "https://www.youtube.com/service_ajax?name=addToPlaylistServiceEndpoint";
    String URL_GET_ADD_TO_PLAYLIST = "https://www.youtube.com/youtubei/v1/playlist/get_add_to_playlist?key=";
    String URL_CREATE_PLAYLIST = "https://www.youtube.com/youtubei/v1/playlist/create?key=";
    String URL_EDIT_PLAYLIST = "https://www.youtube.com/youtubei/v1/browse/edit_playlist?key=";

    String URL_YTB_SUBSCRIBE = "https://www.youtube.com/service_ajax?name=subscribeEndpoint";
    String URL_YTB_UNSUBSCRIBE = "https://www.youtube.com/service_ajax?name=unsubscribeEndpoint";
    /**
     * Same path as URL_MOBILE_FEATURED_LOAD_MORE but on the www host, and likewise needs the key
     * appended.
     */
    String URL_BASE = "https://www.youtube.com/youtubei/v1/browse?key=";

    String URL_YTB_ACCOUNT = "https://www.youtube.com/youtubei/v1/account/account_menu?key=";
    /**
     * 广告 - appnext
     */
    String APPNEXT_URL = "https://global.appnext.com/offerWallApi.aspx";

    /**
     * 广告 - mobpower
     */
    String MOBPOWER_URL = "https://api.mcoreads.com/online/v1";

    /**
     * 广告 - youappi
     */
    String YOUAPPI_URL = "https://onlineapi.youappi.com/online";
    /**
     * 广告 - 有米
     */
    String adYoumiUrl = "https://jt.nemoka.com/v1/olc/ads";

    //广告 - mintegral
    String MINTEGRAL_URL = "https://online.rayjump.com/openapi/ads";

    //反馈
    String URL_FEED_BACK = "https://www.youtube.com/youtubei/v1/feedback?key=";

}
