/*
 * Turns server responses for topic feeds, single topics and comments into app entity objects, and
 * serves the first page of each feed from a stored JSON copy before the network result arrives.
 * The three feed methods share one pattern: an optional cached delivery, then an ApiManager
 * request whose result is mapped through buildTopicItems and, for the first page only, written
 * back to CacheManager under a per-feed key. Praise states kept in praiseMap are overlaid on every
 * built list. The Glide helpers load circular or plain images into views, but only for live
 * Activities.
 */
package com.dc.app.main.sns.dao.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dc.app.common.dr.R;
import com.dc.app.main.sns.dao.api.ApiCallback;
import com.dc.app.main.sns.dao.api.ApiManager;
import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.app.main.sns.entity.CommentItem;
import com.dc.app.main.sns.entity.TopicItem;
import com.dc.app.main.sns.entity.TopicMediaInfo;
import com.dc.app.main.sns.utils.SnsUtils;
import com.dc.app.main.sns.view.GlideCircleTransform;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * 主题缓存管理类
 */
public class TopicCacheManager {
    public LinkedList<TopicItem> hotTopicList = new LinkedList<>();
    public LinkedList<TopicItem> newTopicList = new LinkedList<>();
    public LinkedList<TopicItem> officialTopicList = new LinkedList<>();

    private static TopicCacheManager instance;

    private static final String TAG = "TopicCacheManager";

    /**
     * Cache keys, one per feed, so each feed stores its own first page and the three feeds never
     * overwrite each other.
     */
    private static final String HOT_CACHE_KEY = "hot_cache";

    private static final String NEW_CACHE_KEY = "new_cache";

    private static final String OFFICIAL_CACHE_KEY = "official_cache";

    // 主题点赞缓存
    public HashMap<Long, Boolean> praiseMap = new HashMap<>();

    // 视频播放时允许开关声音
    public static boolean isAllowOpenVideoVoice = false;

    // 视频在手机网络下
    public static boolean isAllowPlayInMobileNetWork = false;

    private static final long CACHE_EXPIRE_MS = 30 * 60 * 1000;

    /**
     * Creates the shared instance lazily on the first call; later calls return the same object, so
     * praiseMap is shared by every caller of getInstance.
     */
    public static TopicCacheManager getInstance() {
        if (instance == null) {
            instance = new TopicCacheManager();
        }
        return instance;


    }

    /**
     * Reformats a server timestamp by parsing it with seconds and printing it back without them,
     * so a value shaped date plus HH:mm:ss comes out as date plus HH:mm.
     */
    private String formatTime(String createdTime) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = null;
        try {
            date = sdf1.parse(createdTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return sdf2.format(date);
    }

    /**
     * Deserialises a cached JSON string back into the response type. Any Gson failure, such as a
     * corrupt cache entry, is swallowed and yields null, which each of the three feed methods
     * checks before use.
     */
    private Response.Topics parseTopics(String cache) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(cache, Response.Topics.class);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Serialises the whole response, including dataCount, so parseTopics can later rebuild the
     * same object from the cache.
     */
    private String toJson2(Response.Topics topics) {
        Gson gson = new Gson();
        return gson.toJson(topics);
    }


    /**
     * Maps each server topic through transformTopic, keeping the input order. When praiseMap has
     * an entry for that topic id, the entry overrides the praise flag, so a locally recorded
     * praise state wins over the fetched or cached data. Topics without an entry keep whatever
     * transformTopic set.
     */
    private LinkedList<TopicItem> buildTopicItems(ArrayList<Response.Topic> data, HashMap<Long, Boolean> praiseMap) {
        LinkedList<TopicItem> topicItems = new LinkedList<>();
        for (Response.Topic t : data) {
            TopicItem ti = transformTopic(t);
            if (praiseMap != null && praiseMap.get(t.id) != null)
                ti.setPraiseUpdated(praiseMap.get(t.id));
            topicItems.add(ti);
        }

        return topicItems;
    }

    /**
     * Copies each server comment into a CommentItem field by field. Only createdTime is changed,
     * through formatTime, so comment times show minutes without seconds.
     */
    private ArrayList<CommentItem> buildCommentItems(ArrayList<Response.CommentInfo> comments) {
        ArrayList<CommentItem> commentItems = new ArrayList<>();
        for (Response.CommentInfo comment : comments) {
            CommentItem item = new CommentItem();
            item.setCommentLogoUrl(comment.commentLogoUrl);
            item.setCommentNickname(comment.commentNickname);
            item.setCommentType(comment.commentType);
            item.setCommentUserId(comment.commentUserId);
            item.setContent(comment.content);
            item.setCreatedTime(formatTime(comment.createdTime));
            item.setGid(comment.gid);
            item.setDelete(comment.isDelete);
            item.setValid(comment.isValid);
            item.setReceiveNickname(comment.receiveNickname);
            item.setReceiveUserId(comment.receiveUserId);
            item.setToCommentId(comment.toCommentId);
            item.setTopicId(comment.topicId);
            item.commentUserVipLevel = comment.commentUserVipLevel;
            item.receiveUserVipLevel = comment.receiveUserVipLevel;
            commentItems.add(item);
        }
        return commentItems;
    }

    /**
     * Loads the URL as a centre-cropped image passed through GlideCircleTransform, with arguments
     * 1 and the photo border colour. The given resource is shown while loading and on failure.
     */
    public void displayCircleImageView(final Context context, final ImageView imageView, String url, int defaultResourceId) {

        // Nothing is loaded unless the context is an Activity that is not finishing; for any other
        // kind of context the view keeps its current content.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // DiskCacheStrategy.DATA stores only the original downloaded bytes on disk, so the circle
        // transform is reapplied from them on later loads.
        Glide.with(context)
                .load(SnsUtils.buildGlideUrl(url))
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .centerCrop()
                .transform(new GlideCircleTransform(context, 1, ContextCompat.getColor(context, R.color.photo_border_color)))
                .placeholder(defaultResourceId)
                .error(defaultResourceId)
                .into(imageView);

        return;
    }

    /**
     * Uses the same Activity guard as the circle variant but loads a plain centre-cropped image,
     * with the resource as placeholder and error image. Exceptions thrown while starting the
     * request are logged and not propagated.
     */
    public void displayImageView(final Context context, final ImageView imageView, String url, int defaultResourceId) {

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }

        try {

            Glide.with(context)
                    .load(SnsUtils.buildGlideUrl(url))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop()
                    .placeholder(defaultResourceId)
                    .error(defaultResourceId)
                    .into(imageView);
        } catch (Exception ex) {
            Log.e(TAG, "displayImageView Exception- " + ex.getMessage());
            ex.printStackTrace();
        }
        return;
    }

    /**
     * Fetches one page of comments for a topic. On success the listener gets the server's total
     * row count together with the converted page; on failure it gets the response's error code and
     * message unchanged.
     */
    public void getCommentList(final int pageSize, int curPage, final long topicId, final CommentListResponseListener listener) {
        ApiManager.getInstance().getCommentList(pageSize, curPage, topicId, new ApiCallback<Response.Comments>() {
            @Override
            public void onSuccess(Response.Comments response, boolean cache) {
                int dataCount = response.totalRows;
                ArrayList<CommentItem> comments = buildCommentItems(response.data);
                listener.onSuccess(dataCount, comments);
                return;
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                listener.onFailure(response.returnErrCode, response.returnErrMsg);

                return;
            }

        });
    }

    /**
     * Serves the hot feed. For the first page (cursorId 0) with useCache set, a stored copy is
     * delivered at once if loadWithTime returns one and it parses. The network request is made
     * regardless, so the listener can receive onSuccess twice, cached data first and fresh data
     * second. It should treat the second first-page delivery as a replacement, not more items.
     */
    public void getHotTopicList(boolean useCache, final int pageSize, long categoryId, final long cursorId, final TopicListResponseListener listener) {

        // Only the first page is ever cached, so later pages (non-zero cursor) always go straight
        // to the network.
        if (useCache && cursorId == 0) {

            CacheObj cacheObj = CacheManager.getInstance().loadWithTime(HOT_CACHE_KEY);
            if (cacheObj != null) {
                Response.Topics response = parseTopics(cacheObj.data);

                if (response != null) {
                    listener.onSuccess(response.dataCount, buildTopicItems(response.data, praiseMap));

                }
            }
        }

        ApiManager.getInstance().getHotTopicList(pageSize, categoryId, cursorId, new ApiCallback<Response.Topics>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Response.Topics response, boolean cache) {

                int dataCount = response.dataCount;
                LinkedList<TopicItem> topics = buildTopicItems(response.data, praiseMap);
                listener.onSuccess(dataCount, topics);
                // Writing back only when cursorId is 0 keeps the cache holding the newest first
                // page. Saving later pages here would replace it with a middle slice of the feed.
                if (cursorId == 0) {
                    String jsonString = toJson2(response);
                    CacheManager.getInstance().save(HOT_CACHE_KEY, jsonString);
                }
                return;
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                listener.onFailure(response.returnErrCode, response.returnErrMsg);
                return;
            }

            @Override
            public void onStop() {
                super.onStop();
            }

        });
    }

    /**
     * Follows the same flow as getHotTopicList for the feed requested through
     * ApiManager.getNewTopicList. NEW_CACHE_KEY is used both for the early cached delivery and for
     * the first-page write-back.
     */
    public void getNewTopicList(boolean useCache, final int pageSize, long categoryId, final long cursorId, final TopicListResponseListener listener) {
        if (useCache && cursorId == 0) {

            CacheObj cacheObj = CacheManager.getInstance().loadWithTime(NEW_CACHE_KEY);
            if (cacheObj != null) {
                Response.Topics response = parseTopics(cacheObj.data);

                if (response != null) {
                    listener.onSuccess(response.dataCount, buildTopicItems(response.data, praiseMap));

                }
            }
        }

        ApiManager.getInstance().getNewTopicList(pageSize, categoryId, cursorId, new ApiCallback<Response.Topics>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onSuccess(Response.Topics response, boolean cache) {
                int dataCount = response.dataCount;
                LinkedList<TopicItem> topics = buildTopicItems(response.data, praiseMap);
                listener.onSuccess(dataCount, topics);
                if (cursorId == 0) {
                    String jsonString = toJson2(response);
                    CacheManager.getInstance().save(NEW_CACHE_KEY, jsonString);
                }
                return;
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                listener.onFailure(response.returnErrCode, response.returnErrMsg);
                return;
            }

            @Override
            public void onStop() {
                super.onStop();
            }

        });
    }


    /**
     * Follows the same flow as getHotTopicList for the feed requested through
     * ApiManager.getOfficialTopicList. OFFICIAL_CACHE_KEY is used both for the early cached
     * delivery and for the first-page write-back.
     */
    public void getOfficialTopicList(boolean useCache, final int pageSize, long categoryId, final long cursorId, final TopicListResponseListener listener) {
        if (useCache && cursorId == 0) {
            CacheObj cacheObj = CacheManager.getInstance().loadWithTime(OFFICIAL_CACHE_KEY);
            if (cacheObj != null) {
                Response.Topics response = parseTopics(cacheObj.data);

                if (response != null) {
                    listener.onSuccess(response.dataCount, buildTopicItems(response.data, praiseMap));

                }
            }
        }

        ApiManager.getInstance().getOfficialTopicList(pageSize, categoryId, cursorId, new ApiCallback<Response.Topics>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Response.Topics response, boolean cache) {
                int dataCount = response.dataCount;
                LinkedList<TopicItem> topics = buildTopicItems(response.data, praiseMap);
                listener.onSuccess(dataCount, topics);
                if (cursorId == 0) {
                    String jsonString = toJson2(response);
                    CacheManager.getInstance().save(OFFICIAL_CACHE_KEY, jsonString);
                }
                return;
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                listener.onFailure(response.returnErrCode, response.returnErrMsg);
                return;
            }

            @Override
            public void onStop() {
                super.onStop();
            }

        });
    }

    /**
     * Fetches a single topic and converts it with transformTopic alone, so unlike the list methods
     * it does not apply praiseMap. Callers can use getTopicPraiseUpdate to get that state.
     */
    public void getTopicInfo(long topicId, final TopicInfoResponseListener listener) {

        ApiManager.getInstance().getTopicInfo(topicId, new ApiCallback<Response.TopicInfo>() {
            @Override
            public void onSuccess(Response.TopicInfo response, boolean cache) {
                TopicItem ti = transformTopic(response.topicInfo);
                listener.onSuccess(ti);
                return;
            }

            @Override
            public void onFailed(Response response) {
                super.onFailed(response);
                listener.onFailure(response.returnErrCode, response.returnErrMsg);
                return;
            }

        });
    }


    // 从缓存中获取点赞状态
    public boolean getTopicPraiseUpdate(long topicId) {
        // Returns the recorded praise state, or false when none is recorded, so an unknown topic
        // reads as not praised.
        if (praiseMap != null && praiseMap.get(topicId) != null) {
            return praiseMap.get(topicId);
        }
        return false;
    }


    /**
     * Builds a TopicItem from a server topic. The server's comment field becomes the item's
     * content, and totalCount becomes the total praise count. createdTime is shortened through
     * formatTime, and media entries are copied one by one into TopicMediaInfo objects in their
     * original order.
     */
    public TopicItem transformTopic(Response.Topic t) {
        TopicItem ti = new TopicItem();
        ti.setId(t.id);
        ti.setCursorId(t.cursorId);
        ti.setUserId(t.userId);
        ti.setUserNickName(t.userNickName);
        ti.setLogoUrl(t.logoUrl);
        ti.setContent(t.comment);
        ti.setCommentCount(t.commentCount);
        ti.setCreatedTime(formatTime(t.createdTime));
        ti.setLocation(t.location);
        ti.setAllowComments(t.isAllowComments);
        ti.setDelete(t.isDelete);
        ti.setValid(t.isValid);
        ti.setMediaType(t.mediaType);
        ti.setTotalPraiseCount(t.totalCount);
        ti.setAccessCount(t.accessCount);
        ti.setTopicCategoryId(t.topicCategoryId);
        ti.vipLevel = t.vipLevel;
        ArrayList<TopicMediaInfo> mediaInfos = new ArrayList<>();
        for (Response.MediaInfo info : t.mediaInfos) {
            TopicMediaInfo mi = new TopicMediaInfo();
            mi.setDuration(info.duration);
            mi.setSize(info.size);
            mi.setWidth(info.width);
            mi.setHeight(info.height);
            mi.setOriginalUrl(info.originalUrl);
            mi.setLargeThumbnailUrl(info.largeThumbnailUrl);
            mi.setMiddleThumbnailUrl(info.middleThumbnailUrl);
            mi.setSmallThumbnailUrl(info.smallThumbnailUrl);
            mediaInfos.add(mi);
        }
        ti.setMediaInfos(mediaInfos);
        return ti;
    }

    /**
     * Overload that takes a Drawable instead of a resource id for the placeholder and error image;
     * the guard, caching and exception logging are the same as in the int variant.
     */
    public void displayImageView(final Context context, final ImageView imageView, String url, Drawable defaultDrawable) {

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;

        }

        try {
            Glide.with(context)
                    .load(SnsUtils.buildGlideUrl(url))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop()
                    .placeholder(defaultDrawable)
                    .error(defaultDrawable)
                    .into(imageView);


        } catch (Exception ex) {
            Log.e(TAG, "displayImageView Exception-- " + ex.getMessage());
            ex.printStackTrace();
        }
        return;
    }


    /**
     * Overload with no placeholder or error image, so Glide sets no substitute image while loading
     * or when the load fails.
     */
    public void displayImageView(final Context context, final ImageView imageView, String url) {

        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;

        }

        try {
            Glide.with(context)
                    .load(SnsUtils.buildGlideUrl(url))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .centerCrop()
                    .into(imageView);

        } catch (Exception ex) {
            Log.e(TAG, "displayImageView Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        return;
    }


}
