/*
 * Part of the cloud stand-in (see CloudServer): the community services, topic API v1 under
 * HOST_COMMUNITY /topicApi/... and v2 under HOST_DOMAIN_MG2 /carNet/sc/mg/sns2/... (paths listed in
 * CloudServer). One store of posts and comments serves both; the forums (topics to follow),
 * categories and community ads are a small list held as data.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.cloud.CloudServer.Fail;
import static standin.cloud.CloudServer.Req;
import static standin.cloud.CloudServer.array;
import static standin.cloud.CloudServer.img;
import static standin.cloud.CloudServer.obj;
import static standin.cloud.CloudServer.ok;
import static standin.cloud.CloudServer.time;
import static standin.cloud.CloudServer.with;

class Community {
    /** Forums a post can carry and a user can follow: "no name introduction". */
    static final String[] FORUMS = {"F001 行车记录 路上的每一刻", "F002 自驾游 一起出发", "F003 爱车分享 晒晒你的爱车"};
    /** Post categories: "no name"; category 0 holds the official posts and can't be picked by users. */
    static final String[] CATEGORIES = {"0 官方", "1 用车", "2 旅行", "3 随拍"};
    /** Community ads: "id linkType colour title". */
    static final String[] ADS = {"1 DEFAULT FB8C00 车友活动", "2 DEFAULT 43A047 行车安全"};
    static final String V2 = "/carNet/sc/mg/sns2";

    static class Topic {
        long id, userId, created, access, shares;
        String title, comment, mediaType, location, category;
        double latitude, longitude;
        final List<JsonObject> media = new ArrayList<>();
        final List<String> forums = new ArrayList<>();
        final Set<Long> praisers = new HashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final Set<String> reports = new HashSet<>();
    }

    static class Comment {
        long gid, topicId, userId, receiveUserId, toCommentId, created;
        String receiveNickname, content, type;
    }

    private final CloudServer server;
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private long nextGid = 1;
    private final Map<Long, Set<String>> follows = new HashMap<>();
    private final Set<String> adMarks = new HashSet<>();

    Community(CloudServer server) {
        this.server = server;
    }

    private Accounts accounts() {
        return server.accounts;
    }

    void register(CloudServer s) {
        s.route("GET /topicApi/uploadToken", r -> {
            accounts().user(r);
            return with(ok(), "uploadToken", server.uploadToken("carnet-" + r.need("nameSpace").toLowerCase()));
        });
        s.route("GET /topicApi/topic/hot", r -> topicsV1(r, "hot"));
        s.route("GET /topicApi/topic/new", r -> topicsV1(r, "new"));
        s.route("GET /topicApi/topic/official", r -> topicsV1(r, "official"));
        s.route("GET /topicApi/topic/info", r -> {
            Topic t = topic(r.l("topicId", -1));
            t.access++;
            return with(ok(), "topicInfo", topicV1(t, r));
        });
        s.route("GET /topicApi/comment/list", r -> {
            Topic t = topic(r.l("topicId", -1));
            int size = (int) r.l("pageSize", 10), page = (int) Math.max(1, r.l("curPage", 1));
            List<JsonElement> data = CloudServer.list();
            for (int i = (page - 1) * size; i < Math.min(t.comments.size(), page * size); i++) {
                data.add(commentJson(t.comments.get(i), r));
            }
            return with(ok(), "start", (page - 1) * size, "pageSize", size, "curPage", page,
                    "totalRows", t.comments.size(), "data", array(data));
        });
        s.route("GET /topicApi/adInformation/list", this::ads);
        s.route("POST /topicApi/topic/add", r -> with(ok(), "topicInfo", topicV1(addTopic(r), r)));
        s.route("POST /topicApi/comment/save", r -> {
            addComment(r, r.l("topicId", -1), r.l("toCommentId", 0), r.s("commentType"));
            return ok();
        });
        s.route("POST /topicApi/topic/praise", r -> {
            topic(r.l("topicId", -1)).praisers.add(accounts().user(r).id);
            return ok();
        });

        s.route("POST " + V2 + "/browseRecord", r -> {
            topic(r.l("id", -1)).access++;
            return ok();
        });
        s.route("PUT " + V2 + "/user/info", this::updateUserInfo);
        s.route("GET " + V2 + "/user/mine", r -> {
            Accounts.User u = accounts().user(r);
            int posts = 0, praised = 0;
            for (Topic t : topics.values()) {
                if (t.userId == u.id) {
                    posts++;
                    praised += t.praisers.size();
                }
            }
            return with(ok(), "followCount", followed(u.id).size(), "nickName", u.nickName,
                    "opuCount", String.valueOf(posts), "preferenceCount", praised, "userIntroduce", u.intro);
        });
        s.route("GET " + V2 + "/user/man", r -> {
            Accounts.User u = accounts().byId.get(r.l("userId", -1));
            if (u == null) {
                throw new Fail("VC_0001", "no such user");
            }
            int praised = 0;
            for (Topic t : topics.values()) {
                praised += t.userId == u.id ? t.praisers.size() : 0;
            }
            return with(ok(), "userId", u.id, "nickName", u.nickName, "logoUrl", accounts().logoUrl(u, r),
                    "age", u.age, "gender", u.male ? "MALE" : "FEMALE", "userHabitation", u.habitation,
                    "userIntroduce", u.intro, "followCount", followed(u.id).size(), "preferenceCount", praised,
                    "vip", Accounts.vipLevel(u), "vehicle", Accounts.vehicle(u));
        });
        s.route("GET " + V2 + "/forum/list", this::forumList);
        s.route("GET " + V2 + "/forum/detail", r -> {
            Topic t = topic(r.l("id", -1));
            t.access++;
            return with(forumV2(t, r), "returnSuccess", true);
        });
        s.route("POST " + V2 + "/forum/agree", r -> {
            Topic t = topic(r.l("topicId", -1));
            long uid = accounts().user(r).id;
            if ("true".equals(r.s("status"))) {
                t.praisers.add(uid);
            } else {
                t.praisers.remove(uid);
            }
            return ok();
        });
        s.route("POST " + V2 + "/forum/report", r -> {
            Topic t = topic(r.l("id", -1));
            if (!t.reports.add(accounts().user(r).id + ":" + r.need("reportReason"))) {
                throw new Fail("VC_3001", "already reported");
            }
            return ok();
        });
        s.route("GET " + V2 + "/comment/list", this::commentsV2);
        s.route("POST " + V2 + "/comment/publish", r -> {
            addComment(r, r.l("topicId", -1), "replies".equals(r.s("commentType")) ? r.l("toCommentId", 0) : 0, r.s("commentType"));
            return ok();
        });
        s.route("GET " + V2 + "/topic/list", r -> {
            int size = (int) r.l("size", 10), current = (int) Math.max(1, r.l("current", 1));
            List<JsonElement> rec = CloudServer.list();
            for (int i = (current - 1) * size; i < Math.min(FORUMS.length, current * size); i++) {
                rec.add(forumInfo(FORUMS[i], r));
            }
            return with(ok(), "current", current, "size", size, "total", FORUMS.length,
                    "pages", (FORUMS.length + size - 1) / size, "record", array(rec));
        });
        s.route("GET " + V2 + "/topic/detail", r -> {
            for (String f : FORUMS) {
                if (f.startsWith(r.need("no") + " ")) {
                    return with(forumInfo(f, r), "id", f.split(" ")[0], "returnSuccess", true);
                }
            }
            throw new Fail("VC_2002", "no such topic");
        });
        s.route("POST " + V2 + "/topic/follow", r -> {
            Set<String> mine = followed(accounts().user(r).id);
            JsonArray nos = r.json().has("topicForumNos") ? r.json().getAsJsonArray("topicForumNos") : new JsonArray();
            for (JsonElement no : nos) {
                forumNo(no.getAsString());
                if ("true".equals(r.s("status"))) {
                    mine.add(no.getAsString());
                } else {
                    mine.remove(no.getAsString());
                }
            }
            return ok();
        });
        s.route("GET " + V2 + "/category/list", r -> {
            List<JsonElement> rec = CloudServer.list();
            for (String c : CATEGORIES) {
                String[] p = c.split(" ");
                rec.add(obj("no", p[0], "categoryName", p[1], "checkedAble", !"0".equals(p[0]), "selected", false));
            }
            return with(ok(), "record", array(rec));
        });
        s.route("GET " + V2 + "/adInformation/list", this::ads);
        s.route("POST " + V2 + "/adInformation/mark", this::markAd);
        s.route("POST /topicApi/adInformation/mark", this::markAd);
    }

    private Topic topic(long id) throws Fail {
        Topic t = topics.get(id);
        if (t == null) {
            throw new Fail("VC_2002", "no such post");
        }
        return t;
    }

    private Set<String> followed(long userId) {
        Set<String> s = follows.get(userId);
        if (s == null) {
            follows.put(userId, s = new HashSet<>());
        }
        return s;
    }

    private static String forumNo(String no) throws Fail {
        for (String f : FORUMS) {
            if (f.startsWith(no + " ")) {
                return f;
            }
        }
        throw new Fail("VC_0001", "no such topic " + no);
    }

    private JsonObject forumInfo(String forum, Req r) {
        String[] p = forum.split(" ");
        Accounts.User u = accounts().optUser(r);
        return obj("no", p[0], "topicName", p[1], "topicIntroduce", p[2], "topicPortrait", img(r.base(), 96, 96, "5E35B1"),
                "followStatus", u != null && followed(u.id).contains(p[0]));
    }

    private String url(String keyOrUrl, Req r) {
        return keyOrUrl == null || keyOrUrl.startsWith("http") ? keyOrUrl : r.base() + "/files/" + keyOrUrl;
    }

    /** AddTopic2: title, comment, location, latitude, longitude, category, picture[], video, topicForums[]. */
    private Topic addTopic(Req r) throws Fail {
        Accounts.User u = accounts().user(r);
        JsonObject j = r.json();
        Topic t = new Topic();
        t.title = r.s("title");
        t.comment = r.s("comment");
        t.category = r.s("category") == null ? "1" : r.s("category");
        boolean known = false;
        for (String c : CATEGORIES) {
            known |= c.startsWith(t.category + " ") && !"0".equals(t.category);
        }
        if (!known) {
            throw new Fail("VC_2008", "category can't be posted to");
        }
        if (j.has("topicForums")) {
            for (JsonElement no : j.getAsJsonArray("topicForums")) {
                forumNo(no.getAsString());
                t.forums.add(no.getAsString());
            }
        }
        List<JsonElement> media = CloudServer.list();
        if (j.has("video") && j.get("video").isJsonObject()) {
            media.add(j.get("video"));
            t.mediaType = "VIDEO";
        } else if (j.has("picture") && j.getAsJsonArray("picture").size() > 0) {
            for (JsonElement e : j.getAsJsonArray("picture")) {
                media.add(e);
            }
            t.mediaType = "PICTURE";
        } else {
            t.mediaType = "ARTICLE";
        }
        if ((t.comment == null || t.comment.isEmpty()) && (t.title == null || t.title.isEmpty()) && media.isEmpty()) {
            throw new Fail("VC_0005", "empty post");
        }
        for (JsonElement m : media) {
            String key = m.getAsJsonObject().has("qiNiuUrl") ? m.getAsJsonObject().get("qiNiuUrl").getAsString() : null;
            if (key == null || (!key.startsWith("http") && !server.files.containsKey(key))) {
                throw new Fail("VC_0001", "media not uploaded: " + key);
            }
            t.media.add(m.getAsJsonObject());
        }
        t.location = r.s("location");
        t.latitude = Double.parseDouble(r.s("latitude") == null ? "0" : r.s("latitude"));
        t.longitude = Double.parseDouble(r.s("longitude") == null ? "0" : r.s("longitude"));
        t.id = topics.size() + 1;
        t.userId = u.id;
        t.created = System.currentTimeMillis();
        topics.put(t.id, t);
        return t;
    }

    private void addComment(Req r, long topicId, long toCommentId, String type) throws Fail {
        Accounts.User u = accounts().user(r);
        Topic t = topic(topicId);
        String content = r.need("content");
        Comment c = new Comment();
        if (toCommentId > 0) {
            Comment to = null;
            for (Comment o : t.comments) {
                to = o.gid == toCommentId ? o : to;
            }
            if (to == null) {
                throw new Fail("VC_0001", "no such comment");
            }
            c.receiveUserId = to.userId;
            Accounts.User receiver = accounts().byId.get(to.userId);
            c.receiveNickname = receiver == null ? r.s("receiveNickname") : receiver.nickName;
        }
        c.gid = nextGid++;
        c.topicId = topicId;
        c.userId = u.id;
        c.toCommentId = toCommentId;
        c.content = content;
        c.type = toCommentId > 0 ? "replies" : type == null ? "comment" : type;
        c.created = System.currentTimeMillis();
        t.comments.add(c);
    }

    private Object updateUserInfo(Req r) throws Fail {
        Accounts.User u = accounts().user(r);
        if (r.s("nickName") != null) {
            accounts().setNickName(u, r.s("nickName"));
        }
        if (r.s("vehicleBrandId") != null) {
            Accounts.checkVehicle(r.l("vehicleBrandId", 0), r.l("vehicleSeriesId", 0));
            u.brandId = r.l("vehicleBrandId", 0);
            u.seriesId = r.l("vehicleSeriesId", 0);
        }
        u.logo = r.s("logoUrl") != null ? r.s("logoUrl") : u.logo;
        u.intro = r.s("userIntroduce") != null ? r.s("userIntroduce") : u.intro;
        u.male = r.s("sex") != null ? "true".equals(r.s("sex")) : u.male;
        u.age = r.s("age") != null ? r.s("age") : u.age;
        u.habitation = r.s("userHabitation") != null ? r.s("userHabitation") : u.habitation;
        return ok();
    }

    private Object ads(Req r) {
        Accounts.User u = accounts().optUser(r);
        List<JsonElement> list = CloudServer.list();
        for (String a : ADS) {
            String[] p = a.split(" ");
            list.add(obj("id", Integer.parseInt(p[0]), "title", p[3], "linkType", p[1],
                    "linkUrl", r.base() + "/pages/ad" + p[0] + ".html", "pictureUrl", img(r.base(), 720, 240, p[2]),
                    "displayMarked", adMarks.contains((u == null ? "-" : u.id) + ":" + p[0])));
        }
        return with(ok(), "list", array(list));
    }

    private Object markAd(Req r) throws Fail {
        String id = r.need("id"), type = r.need("markType");
        if (!"MARK_TYPE_DISPLAY".equals(type) && !"MARK_TYPE_CLICK".equals(type)) {
            throw new Fail("VC_0001", "bad markType");
        }
        Accounts.User u = accounts().optUser(r);
        if ("MARK_TYPE_DISPLAY".equals(type)) {
            adMarks.add((u == null ? "-" : u.id) + ":" + id);
        }
        return ok();
    }

    // ---- lists ----

    private List<Topic> sorted(String kind, String category) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            if ("official".equals(kind) ? "0".equals(t.category) : category == null || category.equals(t.category)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingLong((Topic t) -> "hot".equals(kind)
                ? t.praisers.size() * 10L + t.comments.size() * 20L + t.access : t.id).reversed());
        return list;
    }

    /** The page after the item with id cursor (0: the first page). */
    private static List<Topic> page(List<Topic> all, long cursor, int size) {
        int from = 0;
        for (int i = 0; cursor > 0 && i < all.size(); i++) {
            from = all.get(i).id == cursor ? i + 1 : from;
        }
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size));
    }

    private Object topicsV1(Req r, String kind) {
        long cat = r.l("categoryId", 0);
        List<Topic> all = sorted(kind, cat == 0 ? null : String.valueOf(cat));
        List<JsonElement> data = CloudServer.list();
        for (Topic t : page(all, r.l("cursorId", 0), (int) r.l("pageSize", 10))) {
            data.add(topicV1(t, r));
        }
        return with(ok(), "dataCount", all.size(), "data", array(data));
    }

    private Object forumList(Req r) {
        String forum = r.s("topicForumNo");
        long userId = r.l("userId", 0);
        List<Topic> all = new ArrayList<>();
        for (Topic t : sorted("new", r.s("category"))) {
            if ((forum == null || t.forums.contains(forum)) && (userId == 0 || t.userId == userId)) {
                all.add(t);
            }
        }
        int size = (int) r.l("size", 10);
        List<Topic> page = page(all, r.l("cursor", 0), size);
        List<JsonElement> rec = CloudServer.list();
        for (Topic t : page) {
            rec.add(forumV2(t, r));
        }
        long cursor = page.isEmpty() ? r.l("cursor", 0) : page.get(page.size() - 1).id;
        return with(ok(), "cursor", cursor, "next", !page.isEmpty() && all.indexOf(page.get(page.size() - 1)) < all.size() - 1,
                "size", size, "total", all.size(), "record", array(rec));
    }

    private Object commentsV2(Req r) throws Fail {
        Topic t = topic(r.l("topicId", -1));
        List<Comment> roots = new ArrayList<>();
        for (Comment c : t.comments) {
            if (c.toCommentId == 0) {
                roots.add(c);
            }
        }
        long cursor = r.l("cursor", 0);
        int size = (int) r.l("size", 10), from = 0;
        for (int i = 0; cursor > 0 && i < roots.size(); i++) {
            from = roots.get(i).gid == cursor ? i + 1 : from;
        }
        List<JsonElement> rec = CloudServer.list();
        long last = cursor;
        for (Comment c : roots.subList(Math.min(from, roots.size()), Math.min(roots.size(), from + size))) {
            rec.add(commentV2(t, c, r));
            last = c.gid;
        }
        return with(ok(), "cursor", last, "next", from + size < roots.size(), "size", size, "total", roots.size(),
                "other", t.comments.size(), "record", array(rec));
    }

    // ---- JSON of posts and comments ----

    private Accounts.User author(long id) {
        Accounts.User u = accounts().byId.get(id);
        if (u == null) {
            u = new Accounts.User();
            u.nickName = "已注销用户";
        }
        return u;
    }

    private JsonObject mediaJson(JsonObject m, Topic t, Req r, boolean v2) {
        String url = url(m.get("qiNiuUrl").getAsString(), r);
        String thumb = "VIDEO".equals(t.mediaType) ? img(r.base(), 320, 180, "546E7A") : url;
        JsonObject o = obj("size", m.has("size") ? m.get("size").getAsLong() : 0,
                "width", m.has("width") ? m.get("width").getAsInt() : 0, "height", m.has("height") ? m.get("height").getAsInt() : 0,
                "duration", m.has("duration") && !m.get("duration").isJsonNull() ? m.get("duration").getAsLong() : 0,
                "smallThumbnailUrl", thumb, "middleThumbnailUrl", thumb, "largeThumbnailUrl", thumb);
        return v2 ? with(o, "qiniuurl", url, "topicId", t.id, "id", t.id * 100 + t.media.indexOf(m), "createdTime", time(t.created))
                : with(o, "originalUrl", url);
    }

    private JsonObject topicV1(Topic t, Req r) {
        Accounts.User u = author(t.userId);
        List<JsonElement> media = CloudServer.list();
        for (JsonObject m : t.media) {
            media.add(mediaJson(m, t, r, false));
        }
        return obj("id", t.id, "topicCategoryId", Long.parseLong(t.category), "name", t.title, "userId", t.userId,
                "userNickName", u.nickName, "comment", t.comment, "mediaType", t.mediaType, "logoUrl", accounts().logoUrl(u, r),
                "location", t.location, "createdTime", time(t.created), "mediaInfos", array(media),
                "commentCount", t.comments.size(), "accessCount", t.access, "praiseCount", t.praisers.size(),
                "isValid", true, "isShared", t.shares > 0, "isDelete", false, "isAllowComments", true, "cursorId", t.id,
                "totalCount", t.praisers.size(), "vipLevel", Accounts.vipLevel(u));
    }

    private JsonObject commentJson(Comment c, Req r) {
        Accounts.User u = author(c.userId);
        Accounts.User to = c.receiveUserId == 0 ? null : author(c.receiveUserId);
        return obj("gid", c.gid, "topicId", c.topicId, "commentUserId", c.userId, "commentNickname", u.nickName,
                "commentLogoUrl", accounts().logoUrl(u, r), "commentUserVipLevel", Accounts.vipLevel(u),
                "receiveUserId", c.receiveUserId, "receiveNickname", c.receiveNickname,
                "receiveUserVipLevel", to == null ? 0 : Accounts.vipLevel(to), "toCommentId", c.toCommentId,
                "content", c.content, "createdTime", time(c.created), "commentType", c.type, "isValid", true, "isDelete", false);
    }

    /** A top comment with the replies under it (a reply to a reply belongs to the same top comment). */
    private JsonObject commentV2(Topic t, Comment root, Req r) {
        List<JsonElement> replies = CloudServer.list();
        Set<Long> thread = new HashSet<>();
        thread.add(root.gid);
        for (Comment c : t.comments) {
            if (c.toCommentId != 0 && thread.contains(c.toCommentId)) {
                thread.add(c.gid);
                replies.add(commentJson(c, r));
            }
        }
        return with(commentJson(root, r), "secondaryCommentCount", replies.size(), "secondaryComment", array(replies));
    }

    private JsonObject forumV2(Topic t, Req r) {
        Accounts.User u = author(t.userId), viewer = accounts().optUser(r);
        List<JsonElement> media = CloudServer.list(), labels = CloudServer.list(), comments = CloudServer.list();
        for (JsonObject m : t.media) {
            media.add(mediaJson(m, t, r, true));
        }
        for (String no : t.forums) {
            for (String f : FORUMS) {
                if (f.startsWith(no + " ")) {
                    labels.add(obj("topicForumNo", no, "topicForumName", f.split(" ")[1], "status", true));
                }
            }
        }
        for (Comment c : t.comments) {
            if (c.toCommentId == 0 && comments.size() < 2) {
                comments.add(commentV2(t, c, r));
            }
        }
        return obj("id", t.id, "title", t.title, "comment", t.comment, "mediaType", t.mediaType, "userId", t.userId,
                "nickName", u.nickName, "logoUrl", accounts().logoUrl(u, r), "vip", Accounts.vipLevel(u),
                "publishDate", time(t.created), "location", t.location, "latitude", t.latitude, "longitude", t.longitude,
                "accessCount", String.valueOf(t.access), "praiseCount", t.praisers.size(), "commentCount", t.comments.size(),
                "shareCount", t.shares, "collection", false, "agreeFlag", viewer != null && t.praisers.contains(viewer.id),
                "totalCount", topics.size(), "topicCategoryId", t.category, "topicType", "0".equals(t.category) ? "OFFICIAL" : "USER",
                "mediaCount", t.media.size(), "mediaList", array(media), "labelList", array(labels),
                "commentsList", array(comments), "goodList", new JsonArray());
    }
}
