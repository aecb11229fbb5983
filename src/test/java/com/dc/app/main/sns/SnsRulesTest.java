/*
 * Drives the social feed's topic lists, cache, uploads, downloads and GIF frame picker through
 * Robolectric, against a server that is started once before any test. Each test logs in through
 * SnsKit, then works through the managers the app itself uses. Asynchronous callbacks are bridged
 * to the test thread by atomics, which SnsKit.await polls. TopicCacheManager hands its pages to an
 * SnsKit.Pages collector. Uploads take a token from uploadToken. Downloads go through
 * SnsKit.download, which yields a local path or an error text. The server lives for the whole
 * class, so file names are made unique with System.nanoTime and posts are found by id or position.
 */
package com.dc.app.main.sns;

import static com.dc.app.main.sns.SnsKit.app;
import static com.dc.app.main.sns.SnsKit.await;
import static com.dc.app.main.sns.SnsKit.media;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.common.dr.DrKit;
import com.dc.app.main.sns.activity.PublishActivity;
import com.dc.app.main.sns.activity.VideoToGIFActivity;
import com.dc.app.main.sns.dao.api.ApiCallback;
import com.dc.app.main.sns.dao.api.ApiManager;
import com.dc.app.main.sns.dao.api.bean.AddTopic2;
import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.app.main.sns.dao.cache.CacheManager;
import com.dc.app.main.sns.dao.cache.TopicCacheManager;
import com.dc.app.main.sns.dao.cache.TopicDownloadManager;
import com.dc.app.main.sns.dao.network.uploader.UploadItem;
import com.dc.app.main.sns.dao.network.uploader.UploaderManager;
import com.dc.app.main.sns.entity.TopicItem;
import com.dc.app.main.sns2.request.TopicAgreeRequest;
import com.dc.heijian.m.main.R;
import com.dc.heijian.user.UserManage;

import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.Servers;

/**
 * The tall screen qualifier gives the GIF grid room to lay out all 22 frame cells.
 * findViewHolderForAdapterPosition returns null for a position with no laid-out holder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SnsRulesTest {

    /**
     * Runs once for the class, so every test shares the same server data.
     */
    @BeforeClass
    public static void cloud() throws Exception {
        Servers.cloud();
    }

    /**
     * Requests a token for the logged-in user and blocks until onSuccess has stored it. The
     * AtomicReference carries the value from the callback to the test thread. Only success is
     * handled, so a failed request never ends the wait through the callback.
     */
    private static String uploadToken() {
        AtomicReference<String> token = new AtomicReference<>();
        ApiManager.getInstance().getUploadToken(UserManage.getInstance().getUserToken(), new ApiCallback<Response.UploadToken>() {
            @Override
            public void onSuccess(Response.UploadToken rs, boolean isCache) {
                token.set(rs.uploadToken);
            }
        });
        await("the upload token", () -> token.get() != null);
        return token.get();
    }

    /**
     * Adds a text-only topic as the current user and returns only after its success callback has
     * run. The counter must be exactly 1, so a second callback before the check would leave the
     * wait unmet.
     */
    private static void post(String text) {
        AtomicInteger done = new AtomicInteger();
        AddTopic2 topic = new AddTopic2();
        topic.userToken = UserManage.getInstance().getUserToken();
        topic.comment = text;
        ApiManager.getInstance().addTopic(topic, new ApiCallback<Response.TopicInfo>() {
            @Override
            public void onSuccess(Response.TopicInfo rs, boolean isCache) {
                done.incrementAndGet();
            }
        });
        await("the post", () -> done.get() == 1);
    }

    /**
     * Keeps the topic ids in list order, so two pages can be compared with assertArrayEquals
     * without relying on TopicItem equality.
     */
    private static long[] ids(List<TopicItem> page) {
        return page.stream().mapToLong(TopicItem::getId).toArray();
    }

    /**
     * A list pages on from the cursor of the last topic received; only its first page is cached,
     * and that copy is handed over first, before the network's.
     */
    @Test
    public void topicPagesByCursorAndCachesTheFirst() throws Exception {
        SnsKit.login();
        for (int i = 0; i < 3; i++) {
            // Posted as 话题0, 话题1, 话题2. The list comes newest first, so with a page size of 2 the
            // first page holds 话题2 and 话题1, and 话题0 heads the second page.
            post("话题" + i);
        }
        // Stores null under new_cache, so the first request below has no cached copy and delivers
        // exactly one page, from the network.
        CacheManager.getInstance().save("new_cache", null);
        TopicCacheManager topics = TopicCacheManager.getInstance();
        SnsKit.Pages first = new SnsKit.Pages();
        // A cursor of 0 asks for the first page. The second call passes the last topic's cursor
        // instead.
        topics.getNewTopicList(true, 2, 0, 0, first);
        await("the first page", () -> first.pages.size() == 1);
        LinkedList<TopicItem> page1 = first.pages.get(0);
        assertEquals("话题2", page1.get(0).getContent());
        SnsKit.Pages second = new SnsKit.Pages();
        // The cursor of 话题1, the last topic on page 1, continues after it, so the next page starts
        // at 话题0.
        topics.getNewTopicList(true, 2, 0, page1.getLast().getCursorId(), second);
        await("the second page", () -> second.pages.size() == 1);
        assertEquals("话题0", second.pages.get(0).get(0).getContent());

        SnsKit.Pages again = new SnsKit.Pages();
        // The first page is now cached, so it is delivered before this call returns; that is why
        // size 1 is asserted without waiting. The network copy arrives later as a second page and
        // must carry the same ids.
        topics.getNewTopicList(true, 2, 0, 0, again);
        assertEquals(1, again.pages.size());
        assertArrayEquals(ids(page1), ids(again.pages.get(0)));
        await("the fresh first page", () -> again.pages.size() == 2);
        assertArrayEquals(ids(page1), ids(again.pages.get(1)));
    }

    /** A post of a photo and no text is published and listed, with its own praise total. */
    @Test
    public void photoPostWithoutTextIsListedWithItsOwnPraise() throws Exception {
        SnsKit.login();
        post("另一条");
        File photo = media(new File(app().getCacheDir(), "alone.jpg"), 1);
        // Publishes through PublishActivity with the photo as the direct-share image and an empty
        // text.
        SnsKit.publish(new Intent().putExtra(PublishActivity.EXT_DIRECT_SHARE_IMAGE, photo.getPath()), "");
        long id = newest().getId();
        // The praise goes through the sns2 ApiManager, a different class from the one imported.
        // SnsKit.call hands it the callback, and the result must report success.
        assertTrue(SnsKit.call(cb -> com.dc.app.main.sns2.api.ApiManager.getInstance().topicAgree(new TopicAgreeRequest(id, true), cb)).isSuccessful());
        // The list is read again so the praise total comes back from the server. The id check
        // makes sure the total belongs to the photo post and not to 另一条, posted just before it.
        TopicItem post = newest();
        assertEquals(id, post.getId());
        assertEquals("PICTURE", post.getMediaType());
        assertEquals(1, post.getTotalPraiseCount());
    }

    /**
     * Fetches up to 10 topics from cursor 0 and returns the head of the single page delivered.
     */
    private static TopicItem newest() {
        SnsKit.Pages newest = new SnsKit.Pages();
        TopicCacheManager.getInstance().getNewTopicList(false, 10, 0, 0, newest);
        await("the newest topics", () -> newest.pages.size() == 1);
        return newest.pages.get(0).get(0);
    }

    /** A queue of uploads runs no more of them at a time than its limit. */
    @Test
    public void uploadsRunUpToTheLimit() throws Exception {
        SnsKit.login();
        // A limit of 1. The test expects the largest number of items ever seen in UPLOADING to
        // equal this limit.
        UploaderManager uploads = UploaderManager.create(1);
        // The token must be set before start, or no upload can be sent.
        uploads.setQiniuToken(uploadToken());
        List<UploadItem> items = new LinkedList<>();
        AtomicInteger most = new AtomicInteger();
        uploads.setListener(new UploaderManager.OnUploadItemListener() {
            public void onItemUpdate(UploadItem item) {
                // On every update, counts the test's items that are in UPLOADING and keeps the
                // largest count seen.
                most.accumulateAndGet((int) items.stream().filter(i -> i.status == UploadItem.STATUS.UPLOADING).count(), Math::max);
            }

            public void onItemUploadError(UploadItem item) {
            }

            public void onItemUploaded(UploadItem item) {
            }
        });
        for (int i = 0; i < 3; i++) {
            File f = media(new File(app().getCacheDir(), "up" + i + ".jpg"), 1);
            items.add(UploadItem.create("up" + i, f.getPath(), f.length()));
        }
        items.forEach(uploads::add);
        uploads.start();
        // Ends once all three items report REMOTE.
        await("the uploads", () -> items.stream().allMatch(i -> i.status == UploadItem.STATUS.REMOTE));
        uploads.stop();
        // A maximum of exactly 1 shows two things: uploads did run, and no two ran at the same
        // time.
        assertEquals(1, most.get());
    }

    /** A download that finds part of the file already cached asks only for the rest and appends it. */
    @Test
    public void downloadResumesFromThePartCached() throws Exception {
        SnsKit.login();
        // 64 KiB of bytes from a seeded Random, so the content is the same on every run and
        // differs from the zero prefix written below.
        byte[] content = new byte[64 * 1024];
        new Random(7).nextBytes(content);
        File clip = new File(app().getCacheDir(), "clip.mp4");
        FileUtils.writeByteArrayToFile(clip, content);
        UploadItem item = UploadItem.create("clip", clip.getPath(), clip.length());
        // A name unique to this run, so neither the server nor the cache holds a file by it yet.
        item.name = "resume" + System.nanoTime() + ".mp4";
        // Uploads synchronously, so the file is already on the server when the URL below is used.
        new com.dc.app.main.sns.dao.network.uploader.Uploader(item, uploadToken()).startSync();
        String url = "http://127.0.0.1:18080/files/" + item.name;

        TopicDownloadManager downloads = TopicDownloadManager.getInstance();
        // Maps the remote URL to the cache path: SNS_CACHE_PATH followed by the file name at the
        // end of the URL.
        String local = downloads.getLocalFromRemoteUrl(url);
        assertEquals(TopicDownloadManager.SNS_CACHE_PATH + item.name, local);
        // what an earlier, stopped download left: 1000 bytes (zeros here, to tell them apart)
        FileUtils.writeByteArrayToFile(new File(local + ".tmp"), new byte[1000]);
        // The download keeps the 1000 zero bytes of the .tmp file and fetches only from byte 1000
        // on. So got[0..1000) stays zero and got[1000..] equals content[1000..]. A download
        // fetched whole would put the random bytes at the start instead.
        byte[] got = FileUtils.readFileToByteArray(new File(SnsKit.download(url)));
        assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
        assertArrayEquals(Arrays.copyOfRange(content, 1000, content.length), Arrays.copyOfRange(got, 1000, got.length));
    }

    /** A file served without a Content-Type is refused as of unknown media type, not left pending. */
    @Test
    public void downloadWithoutAContentTypeIsRefused() throws Exception {
        // Port 0 lets the system choose a free port, read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = new byte[1000];
            // Sends status 200 and a 1000-byte length, but never sets a Content-Type header.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // A path unique to this run, so no cached copy can answer the request.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bare" + System.nanoTime() + ".mp4";
            // SnsKit.download must return the refusal message here in place of a local path.
            assertEquals("Unknown media file type:", SnsKit.download(url));
        } finally {
            // A delay of 0 stops the server at once, in the finally so it goes even when the
            // assertion fails.
            server.stop(0);
        }
    }

    /** Twenty frames at most go into a GIF: the 21st is refused. */
    @Test
    public void gifTakesTwentyFramesAtMost() throws Exception {
        DrKit.boot(2);
        File clip = media(new File(app().getCacheDir(), "long.mp4"), 22);
        Intent open = new Intent().putExtra("VIDEO_URL", clip.getPath());
        VideoToGIFActivity frames = Robolectric.buildActivity(VideoToGIFActivity.class, open).setup().visible().get();
        RecyclerView grid = frames.findViewById(R.id.grid_recycler_view);
        VideoToGIFActivity.FrameAdapter adapter = (VideoToGIFActivity.FrameAdapter) grid.getAdapter();
        // Waits until all 22 frames are in the adapter and each has its cached image, so the taps
        // act on ready frames.
        await("22 frames cut", () -> adapter.getItemCount() == 22 && adapter.getItems().stream().allMatch(f -> f.cachedFile != null));
        for (int i = 0; i < 21; i++) {
            // Taps 21 frames in order. The title counts selections as n/20 and stops at 20/20; the
            // 21st tap is refused with a toast.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        assertEquals("20/20", ((TextView) frames.findViewById(R.id.base_title)).getText().toString());
        assertEquals("最多只能选择20帧", ShadowToast.getTextOfLatestToast());
    }
}
