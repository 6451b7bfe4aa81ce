/*
 * Turns each YouTube operation the host app asks for into one public call that returns an
 * IBaseResponse. Most methods hand the caller's param and a newly built, operation-specific parser
 * to HotFixHost.INSTANCE.fetchAndParse and return that response as is. Some first rewrite a URL
 * inside the param through ContinuationKeyUtils, and the comment-writing actions are gated on
 * ChannelInfo.Companion.hasChannel(). A group of page-level requests run through executeWithCheck
 * with checkStatus as the second argument, and checkStatus reports its result through
 * onStatusFailed or onStatusSucceeded. Search is the one path that keeps state between calls, in
 * the searchHandler field, so later pages continue the same handler.
 */
package com.ixvonex.extractor.dex.ytb.parse;

import android.util.Log;

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;
import com.ixvonex.extractor.base.ytb.model.IAccountInfo;
import com.ixvonex.extractor.base.ytb.model.IBaseItem;
import com.ixvonex.extractor.base.ytb.model.IBaseResponse;
import com.ixvonex.extractor.base.ytb.model.IChannelInfo;
import com.ixvonex.extractor.base.ytb.model.IChannelItem;
import com.ixvonex.extractor.base.ytb.model.ICommentItem;
import com.ixvonex.extractor.base.ytb.model.IComments;
import com.ixvonex.extractor.base.ytb.model.IGuideInfo;
import com.ixvonex.extractor.base.ytb.model.IHistory;
import com.ixvonex.extractor.base.ytb.model.IHistoryOption;
import com.ixvonex.extractor.base.ytb.model.ILibrary;
import com.ixvonex.extractor.base.ytb.model.ILikedVideoItem;
import com.ixvonex.extractor.base.ytb.model.IPlaylistInfo;
import com.ixvonex.extractor.base.ytb.model.IPlaylistOption;
import com.ixvonex.extractor.base.ytb.model.ISubscriptionList;
import com.ixvonex.extractor.base.ytb.model.ITrending;
import com.ixvonex.extractor.base.ytb.model.IVideoDetail;
import com.ixvonex.extractor.base.ytb.model.IVideoItem;
import com.ixvonex.extractor.base.ytb.model.channel.tab_about.IChannelAboutInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_channel.IChannelChannelInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_home.IChannelHomeInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_playlist.IChannelPlaylistInfo;
import com.ixvonex.extractor.base.ytb.model.channel.tab_video.IChannelVideoInfo;
import com.ixvonex.extractor.base.ytb.model.notification.INotificationComments;
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItem;
import com.ixvonex.extractor.base.ytb.model.notification.INotificationItemOption;
import com.ixvonex.extractor.base.ytb.model.param.IRequestAddToHistoryParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestChannelParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestCommentListParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestCreatePlaylistParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestDetailParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestDislikeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestHandleHistoryParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestHistoryListParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestHomeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestLibraryParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestLikedListParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestNotInterestedParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistLikeChangeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistOptionParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestPlaylistParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestSearchParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscribeParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestSubscriptionParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestTrendingParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestVideoPlaylistParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestWatchLaterListParam;
import com.ixvonex.extractor.base.ytb.model.param.IRequestWatchLaterParam;
import com.ixvonex.extractor.base.ytb.model.param.account.IRequestCreateChannelParam;
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelHomeParam;
import com.ixvonex.extractor.base.ytb.model.param.channel.IRequestChannelTabParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentDislikeParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyAddParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyDeleteParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyListParam;
import com.ixvonex.extractor.base.ytb.model.param.comment.IRequestCommentReplyUpdateParam;
import com.ixvonex.extractor.base.ytb.model.param.history.IRequestWatchTimeParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestHideNotificationParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotificationCountParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotificationListParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentDislikeParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentLikeParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentListParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyAddParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyDeleteParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyListParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestNotifyCommentReplyUpdateParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestRecordNotificationParam;
import com.ixvonex.extractor.base.ytb.model.param.notification.IRequestStopNotificationParam;
import com.ixvonex.extractor.dex.common.response.ApiResponse;
import com.ixvonex.extractor.dex.common.response.FailedResponse;
import com.ixvonex.extractor.dex.common.util.ContinuationKeyUtils;
import com.ixvonex.extractor.dex.ytb.parse.bean.account.channel.ChannelInfo;
import com.ixvonex.extractor.dex.ytb.parse.bean.comment.CommentItem;
import com.ixvonex.extractor.dex.ytb.parse.param.RequestParamWrapper;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Parsers are created new inside each call, so no parser object is shared between requests. The
 * host collaborators come from BaseRequestParser as mLog, mGetter and mRequest, which
 * requestSearch and requestVideoDetailInfo use directly.
 */
public class YtbRequestParser extends BaseRequestParser {

  /**
   * Stays null until requestSearch runs with isRequestMore() false, so a paging request must
   * follow at least one fresh search. There is one handler per parser instance, so a new search
   * replaces the handler an earlier search was paging through.
   */
  private com.ixvonex.extractor.dex.ytb.parse.search.SearchHandler searchHandler;

  /**
   * Passes the host's log, getter and HTTP request objects to the base class unchanged; this class
   * adds no setup of its own.
   */
  public YtbRequestParser(IHotFixLog mLog, IHotFixGetter mGetter, IHotFixHttpRequest mRequest) {
    super(mLog, mGetter, mRequest);
  }

  /**
   * Plain delegation with no channel gate and no status check; the Boolean result comes from
   * AddToHistoryParser.
   */
  public IBaseResponse<Boolean> addToHistory(IRequestAddToHistoryParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.history.add.AddToHistoryParser());
  }

  /**
   * The fetch and checkStatus(param) are handed to executeWithCheck as a Function0 and a Runnable.
   * The param is final so both anonymous classes can capture it; how the two are sequenced is up
   * to executeWithCheck.
   */
  public IBaseResponse<IAccountInfo> requestAccountInfo(final IRequestHomeParam param) {
    return executeWithCheck(new Function0<IBaseResponse<IAccountInfo>>() {
      @Override
      public IBaseResponse<IAccountInfo> invoke() {
        return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.account.AccountParser());
      }
    }, new Runnable() {
      @Override
      public void run() {
        checkStatus(param);
      }
    });

  }

  /**
   * Suggestions go straight through SearchSuggestionParser and never touch searchHandler, so they
   * do not disturb a search that is being paged.
   */
  public IBaseResponse<List<? extends String>> requestAssociateSearch(IRequestSearchParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.search.SearchSuggestionParser());
  }

  /**
   * The about, channels, playlist and video tab methods all take IRequestChannelTabParam; the
   * parser passed in alone decides which tab result type comes back.
   */
  public IBaseResponse<IChannelAboutInfo> requestChannelAboutInfo(IRequestChannelTabParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.channelabout.ChannelAboutParser());
  }

  public IBaseResponse<IChannelChannelInfo> requestChannelChannelInfo(IRequestChannelTabParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.channel.channels.ChannelChannelParser());
  }

  /**
   * Mutates the caller's param before fetching: the channel URL is replaced by withChannelTab(url,
   * tabTag). Reusing the same param object sends the already rewritten URL back through
   * withChannelTab.
   */
  public IBaseResponse<IChannelHomeInfo> requestChannelHomeInfo(IRequestChannelHomeParam param) {
    param.setChannelUrl(
        ContinuationKeyUtils.withChannelTab(param.getChannelUrl(), param.getTabTag())
    );
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.channel.home.ChannelHomeParser());
  }

  /**
   * Uses IRequestChannelParam rather than the tab param, and ChannelInfoParser produces the
   * channel-level IChannelInfo.
   */
  public IBaseResponse<IChannelInfo> requestChannelInfo(IRequestChannelParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.channel.ChannelInfoParser());
  }

  public IBaseResponse<IChannelPlaylistInfo> requestChannelPlaylistInfo(IRequestChannelTabParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.channel.playlist.ChannelPlaylistParser());
  }

  public IBaseResponse<IChannelVideoInfo> requestChannelVideoInfo(IRequestChannelTabParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.channel.video.ChannelVideoParser());
  }

  /**
   * The video URL is normalised by formatUrl before the channel check, so the param is rewritten
   * even when the call is refused. Without a channel no request is made and an ApiResponse with
   * code -405, a message and data false is returned.
   */
  public IBaseResponse<Boolean> requestCommentDislike(IRequestCommentDislikeParam param) {
    param.setVideoUrl(ContinuationKeyUtils.formatUrl(param.getVideoUrl()));
    return ChannelInfo.Companion.hasChannel() ?
        HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.rate.dislike.CommentDislikeParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            false
        );
  }

  /**
   * Same shape as requestCommentDislike, with CommentLikeParser on the path that has a channel.
   */
  public IBaseResponse<Boolean> requestCommentLike(IRequestCommentLikeParam param) {
    param.setVideoUrl(ContinuationKeyUtils.formatUrl(param.getVideoUrl()));
    return ChannelInfo.Companion.hasChannel() ?
        HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.like.CommentLikeParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            false
        );
  }

  /**
   * The tab is added to the raw URL first and formatUrl is applied to that combined result, not
   * the other way round. Listing comments has no hasChannel gate.
   */
  public IBaseResponse<IComments> requestCommentList(IRequestCommentListParam param) {
    param.setUrl(
        ContinuationKeyUtils.formatUrl(
            ContinuationKeyUtils.withCommentTab(
                param.getUrl(),
                param.getTabTag()
            )
        )
    );
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.list.CommentListParser());
  }

  /**
   * The refusal carries a new CommentItem instead of false because the result type is
   * ICommentItem, so callers get a non-null empty item with code -405.
   */
  public IBaseResponse<ICommentItem> requestCommentReplyAdd(IRequestCommentReplyAddParam param) {
    param.setVideoUrl(ContinuationKeyUtils.formatUrl(param.getVideoUrl()));
    return ChannelInfo.Companion.hasChannel() ?
        HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.reply.add.CommentReplyAddParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            new CommentItem()
        );
  }

  /**
   * CommentReplyDeleteParser is also used by requestNotifyCommentReplyDelete; only the param type
   * and the formatUrl step differ.
   */
  public IBaseResponse<Boolean> requestCommentReplyDelete(IRequestCommentReplyDeleteParam param) {
    param.setVideoUrl(ContinuationKeyUtils.formatUrl(param.getVideoUrl()));
    return ChannelInfo.Companion.hasChannel() ?
        HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.reply.delete.CommentReplyDeleteParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            false
        );
  }

  /**
   * The video URL is formatted but there is no channel gate. CommentRepliesListParser is shared
   * with requestNotifyCommentReplyList.
   */
  public IBaseResponse<IComments> requestCommentReplyList(IRequestCommentReplyListParam param) {
    param.setVideoUrl(ContinuationKeyUtils.formatUrl(param.getVideoUrl()));
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.replies.list.CommentRepliesListParser());
  }

  /**
   * Gated like requestCommentReplyAdd, with an empty CommentItem as the -405 payload; its parser
   * is shared with requestNotifyCommentReplyUpdate.
   */
  public IBaseResponse<ICommentItem> requestCommentReplyUpdate(IRequestCommentReplyUpdateParam param) {
    param.setVideoUrl(ContinuationKeyUtils.formatUrl(param.getVideoUrl()));
    return ChannelInfo.Companion.hasChannel() ?
        HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.replies.update.CommentReplyUpdateParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            new CommentItem()
        );
  }

  /**
   * No hasChannel gate here, and the Boolean result comes only from CreateChannelParser.
   */
  public IBaseResponse<Boolean> requestCreateChannel(IRequestCreateChannelParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.createchannel.CreateChannelParser());
  }

  /**
   * Delegates straight to CreatePlaylistParser with no channel or status check.
   */
  public IBaseResponse<Boolean> requestCreatePlaylist(IRequestCreatePlaylistParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.createplaylist.CreatePlaylistParser());
  }

  /**
   * Accepts the general IRequestParam but casts it to IRequestHomeParam inside invoke, so any
   * other param type fails with ClassCastException when the fetch runs. checkStatus receives the
   * uncast param.
   */
  public IBaseResponse<List<? extends IBaseItem>> requestFeaturedList(final IRequestParam param) {
    return executeWithCheck(new Function0<IBaseResponse<List<? extends IBaseItem>>>() {
      @Override
      public IBaseResponse<List<? extends IBaseItem>> invoke() {
        // Logs under tag "fea" only for paging requests; a first load writes nothing.
        if (param.isRequestMore()) {
          Log.i("fea", "requestFeaturedList more");
        }
        return HotFixHost.INSTANCE.fetchAndParse((IRequestHomeParam) param, new com.ixvonex.extractor.dex.ytb.parse.home.HomeFeedParser());
      }
    },
        new Runnable() {
          @Override
          public void run() {
            checkStatus(param);
          }
        }
    );
  }

  /**
   * Takes the base IRequestParam type, so any param can be passed to GuideParser.
   */
  public IBaseResponse<IGuideInfo> requestGuide(IRequestParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.guide.GuideParser());
  }

  /**
   * The parser returns an IHistoryOption object rather than a Boolean.
   */
  public IBaseResponse<IHistoryOption> requestHandleHistory(IRequestHandleHistoryParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.history.option.HistoryOptionParser());
  }

  /**
   * Plain delegation; hiding a notification is not gated on hasChannel.
   */
  public IBaseResponse<Boolean> requestHideNotification(IRequestHideNotificationParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.hide.HideNotificationParser());
  }

  /**
   * History list fetch with no status check, unlike requestLibrary.
   */
  public IBaseResponse<IHistory> requestHistoryList(IRequestHistoryListParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.history.HistoryParser());
  }

  /**
   * Library loading is wrapped in executeWithCheck with checkStatus, like the account and feed
   * requests.
   */
  public IBaseResponse<ILibrary> requestLibrary(final IRequestLibraryParam param) {
    return executeWithCheck(new Function0<IBaseResponse<ILibrary>>() {
      @Override
      public IBaseResponse<ILibrary> invoke() {
        return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.account.library.LibraryParser());
      }
    },
        new Runnable() {
          @Override
          public void run() {
            checkStatus(param);
          }
        }
    );
  }

  /**
   * The liked-videos list goes straight to LikedParser.
   */
  public IBaseResponse<List<? extends ILikedVideoItem>> requestLikedList(IRequestLikedListParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.user.liked.videos.LikedParser());
  }

  /**
   * Plain delegation; the Boolean result comes from NotInterestedParser.
   */
  public IBaseResponse<Boolean> requestNotInterested(IRequestNotInterestedParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notinterested.NotInterestedParser());
  }

  /**
   * Even a plain count goes through executeWithCheck with checkStatus, so it triggers the same
   * status request as the page loads.
   */
  public IBaseResponse<Integer> requestNotificationCount(final IRequestNotificationCountParam param) {
    return executeWithCheck(new Function0<IBaseResponse<Integer>>() {
      @Override
      public IBaseResponse<Integer> invoke() {
        return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.count.NotificationCountParser());
      }
    },
        new Runnable() {
          @Override
          public void run() {
            checkStatus(param);
          }
        }
    );
  }

  /**
   * Notification list without a status check, unlike requestNotificationCount.
   */
  public IBaseResponse<List<? extends INotificationItem>> requestNotificationList(IRequestNotificationListParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.list.NotificationListParser());
  }

  /**
   * Unlike requestCommentDislike, no formatUrl step runs on this param; only the channel gate and
   * the -405 fallback are applied.
   */
  public IBaseResponse<Boolean> requestNotifyCommentDislike(IRequestNotifyCommentDislikeParam param) {
    return ChannelInfo.Companion.hasChannel() ? HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.comment.rate.dislike.NotifyCommentDislikeParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            false
        );
  }

  /**
   * Notification-side like: channel gate and -405 with false, no URL rewriting.
   */
  public IBaseResponse<Boolean> requestNotifyCommentLike(IRequestNotifyCommentLikeParam param) {
    return ChannelInfo.Companion.hasChannel() ? HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.comment.rate.like.NotifyCommentLikeParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            false
        );
  }

  /**
   * Reading notification comments has no channel gate and no URL rewriting.
   */
  public IBaseResponse<INotificationComments> requestNotifyCommentList(IRequestNotifyCommentListParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.comment.list.NotifyCommentListParser());
  }

  /**
   * Uses the CommentReplyAddParser from the add2 package, a different class from the one
   * requestCommentReplyAdd uses, with the same empty CommentItem fallback.
   */
  public IBaseResponse<ICommentItem> requestNotifyCommentReplyAdd(IRequestNotifyCommentReplyAddParam param) {
    return ChannelInfo.Companion.hasChannel() ? HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.reply.add2.CommentReplyAddParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            new CommentItem()
        );
  }

  /**
   * Shares CommentReplyDeleteParser with requestCommentReplyDelete but passes the notification
   * param type without formatting any URL.
   */
  public IBaseResponse<Boolean> requestNotifyCommentReplyDelete(IRequestNotifyCommentReplyDeleteParam param) {
    return ChannelInfo.Companion.hasChannel() ? HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.reply.delete.CommentReplyDeleteParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            false
        );
  }

  /**
   * Same replies parser as requestCommentReplyList, fed a notification param without URL
   * formatting.
   */
  public IBaseResponse<IComments> requestNotifyCommentReplyList(IRequestNotifyCommentReplyListParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.replies.list.CommentRepliesListParser());

  }

  /**
   * Shares the update parser with requestCommentReplyUpdate; refusal returns -405 with an empty
   * CommentItem.
   */
  public IBaseResponse<ICommentItem> requestNotifyCommentReplyUpdate(IRequestNotifyCommentReplyUpdateParam param) {
    return ChannelInfo.Companion.hasChannel() ? HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.comment.replies.update.CommentReplyUpdateParser()) :
        new ApiResponse<>(-405,
            "Please create a channel on YouTube before this action.",
            new CommentItem()
        );

  }

  /**
   * The param is declared final but not captured; the call is plain delegation to PlaylistParser.
   */
  public IBaseResponse<IPlaylistInfo> requestPlaylistInfo(final IRequestPlaylistParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.playlist.PlaylistParser());
  }

  /**
   * Separate parsers back requestPlaylistLike and requestPlaylistLikeChange, each taking its own
   * param type.
   */
  public IBaseResponse<Boolean> requestPlaylistLike(IRequestPlaylistLikeParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.playlist.like.PlaylistLikeParser());
  }

  public IBaseResponse<Boolean> requestPlaylistLikeChange(IRequestPlaylistLikeChangeParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.playlist.likechange.PlaylistLikeChangeParser());
  }

  /**
   * Returns an IPlaylistOption built by PlaylistOptionParser.
   */
  public IBaseResponse<IPlaylistOption> requestPlaylistOption(IRequestPlaylistOptionParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.playlistoption.PlaylistOptionParser());
  }

  /**
   * Plain delegation to RequestRecordNotificationParser for the Boolean result.
   */
  public IBaseResponse<Boolean> requestRecordNotification(IRequestRecordNotificationParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.record.parser.RequestRecordNotificationParser());
  }

  /**
   * Bypasses HotFixHost.fetchAndParse; results come from SearchHandler, which reads through a
   * SearchFetcher built on mGetter. The return type is List<IBaseItem>, not a wildcard list like
   * the other list methods.
   */
  public IBaseResponse<List<IBaseItem>> requestSearch(IRequestSearchParam param) {
    // A new search starts a fresh handler; "more" requests continue the current one.
    if (!param.isRequestMore()) {
      // Building the handler here discards the previous handler and any paging position it held.
      searchHandler = new com.ixvonex.extractor.dex.ytb.parse.search.SearchHandler(
          new com.ixvonex.extractor.dex.ytb.parse.search.SearchFetcher(mGetter),
          mLog
      );
    }
    // A paging request with no earlier fresh search reaches this line with searchHandler still
    // null.
    return searchHandler.search(param);
  }

  /**
   * Result is an INotificationItemOption from NotificationStopParser, not a Boolean.
   */
  public IBaseResponse<INotificationItemOption> requestStopNotification(IRequestStopNotificationParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.notification.stop.NotificationStopParser());
  }

  /**
   * Subscribing returns the affected IChannelItem from SubscribeParser.
   */
  public IBaseResponse<IChannelItem> requestSubscribe(IRequestSubscribeParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.subscribe.SubscribeParser());
  }

  /**
   * Channel-only subscription list with no status check; requestSubscriptionList below is the
   * checked variant.
   */
  public IBaseResponse<List<? extends IChannelItem>> requestSubscriptionChannelList(IRequestSubscriptionParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.subscriptionchannel.SubscriptionChannelParser());
  }

  /**
   * Wrapped in executeWithCheck with checkStatus, unlike requestSubscriptionChannelList, though
   * both take IRequestSubscriptionParam.
   */
  public IBaseResponse<ISubscriptionList> requestSubscriptionList(final IRequestSubscriptionParam param) {
    return executeWithCheck(new Function0<IBaseResponse<ISubscriptionList>>() {
      @Override
      public IBaseResponse<ISubscriptionList> invoke() {
        return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.subscriptionlist.SubscriptionListParser());
      }
    },
        new Runnable() {
          @Override
          public void run() {
            checkStatus(param);
          }
        }
    );
  }

  /**
   * Loads the trending tabs through executeWithCheck; the items of one tab come from
   * requestTrendingTab instead.
   */
  public IBaseResponse<ITrending> requestTrending(final IRequestTrendingParam param) {
    return executeWithCheck(new Function0<IBaseResponse<ITrending>>() {
      @Override
      public IBaseResponse<ITrending> invoke() {
        return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.trending.TrendingTabsParser());
      }
    },
        new Runnable() {
          @Override
          public void run() {
            checkStatus(param);
          }
        }
    );
  }

  /**
   * Same param type as requestTrending but no status check, and TrendingItemsParser returns the
   * items of one tab.
   */
  public IBaseResponse<List<? extends IBaseItem>> requestTrendingTab(IRequestTrendingParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.trending.TrendingItemsParser());
  }

  /**
   * Two sources sit behind one checked call: CoverVideoDetailExtractor when getCoverAnalyse() is
   * true, otherwise VideoDetailParser through HotFixHost.
   */
  public IBaseResponse<IVideoDetail> requestVideoDetailInfo(final IRequestDetailParam param) {
    return executeWithCheck(new Function0<IBaseResponse<IVideoDetail>>() {
      @Override
      public IBaseResponse<IVideoDetail> invoke() {
        // Overwrites the caller's restricted-mode value on every call, before either branch runs.
        param.setRestrictedMode(false);
        // The extractor is constructed per call with all three host collaborators and called
        // directly, so that branch skips fetchAndParse.
        return param.getCoverAnalyse() ? new com.ixvonex.extractor.dex.common.analyse.CoverVideoDetailExtractor(mLog, mGetter, mRequest).extract(param) : HotFixHost.INSTANCE
            .fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.detail.VideoDetailParser());
      }
    },
        new Runnable() {
          @Override
          public void run() {
            checkStatus(param);
          }
        }
    );
  }

  /**
   * Video rating is not gated on hasChannel, unlike comment rating.
   */
  public IBaseResponse<Boolean> requestVideoDislike(IRequestDislikeParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.rate.dislike.VideoDislikeParser());
  }

  /**
   * Plain delegation to VideoLikeParser, mirroring requestVideoDislike.
   */
  public IBaseResponse<Boolean> requestVideoLike(IRequestLikeParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.rate.like.VideoLikeParser());
  }

  /**
   * The Boolean comes from PlaylistStatusParser.
   */
  public IBaseResponse<Boolean> requestVideoPlaylist(IRequestVideoPlaylistParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.videoplaylist.PlaylistStatusParser());
  }

  /**
   * Editing watch later returns a single IBaseItem rather than a Boolean.
   */
  public IBaseResponse<? extends IBaseItem> requestWatchLater(IRequestWatchLaterParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.watchlater.edit.WatchLaterEditParser());
  }

  /**
   * Watch-later list goes straight to WatchLaterListParser.
   */
  public IBaseResponse<List<? extends IVideoItem>> requestWatchLaterList(IRequestWatchLaterListParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.watchlater.list.WatchLaterListParser());
  }

  /**
   * Plain delegation; the Boolean comes from WatchTimeParser.
   */
  public IBaseResponse<Boolean> requestWatchTime(IRequestWatchTimeParam param) {
    return HotFixHost.INSTANCE.fetchAndParse(param, new com.ixvonex.extractor.dex.ytb.parse.history.watchtime.WatchTimeParser());
  }

  // Runs the status request for the given param and reports whether it failed.
  private void checkStatus(IRequestParam param) {
    // The status request is built from a wrapper around the caller's param rather than from the
    // param itself, so YtbPageConfigParser gets its own request shape for the same inputs.
    IBaseResponse<?> response = HotFixHost.INSTANCE
        .fetchAndParse(new RequestParamWrapper(param), new com.ixvonex.extractor.dex.ytb.parse.web.config.YtbPageConfigParser());
    // Only a FailedResponse counts as failure; any other response, including null since instanceof
    // is false for null, leads to onStatusSucceeded.
    if (response instanceof FailedResponse) {
      // Failure callback inherited from the base class; the response itself is not passed on.
      onStatusFailed();
    } else {
      // Reached for every non-FailedResponse result, whatever data it holds.
      onStatusSucceeded();
    }
  }
}
