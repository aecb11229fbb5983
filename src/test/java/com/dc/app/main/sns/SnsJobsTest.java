/*
 * Robolectric tests that drive the community screens on a 360 by 1600 dp screen: turning a clip's
 * frames into a GIF, previewing and publishing photo and video posts, trimming a clip to share,
 * the data layer's topic, comment, agree, report and ad calls, and widgets placed directly in a
 * bare activity. Each test opens screens through Robolectric or the next() helper, moves them on
 * through click handlers or view clicks, and waits with await() for asynchronous results such as
 * toasts, adapter contents or a finishing screen. Media come from media(), whose last argument the
 * tests use as the clip length in seconds. Servers.cloud() runs once for the class and
 * SnsKit.freshFileProvider() before each test.
 */
package com.dc.app.main.sns;

import static com.dc.app.main.sns.SnsKit.app;
import static com.dc.app.main.sns.SnsKit.await;
import static com.dc.app.main.sns.SnsKit.media;
import static com.dc.app.main.sns.SnsKit.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.os.Environment;
import android.widget.SeekBar;
import android.widget.TextView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dc.app.common.dr.DrKit;
import com.dc.heijian.m.main.fake.Small;
import com.dc.app.main.sns.activity.CreateGIFActivity;
import com.dc.app.main.sns.activity.MediaPickerActivity;
import com.dc.app.main.sns.activity.PhotoEditorActivity;
import com.dc.app.main.sns.activity.ShareMediaActivity;
import com.dc.app.main.sns.activity.ShowPhotoActivity;
import com.dc.app.main.sns.activity.VideoEditorActivity;
import com.dc.app.main.sns.activity.VideoFrameActivity;
import com.dc.heijian.util.VideoUtil;
import com.dc.app.main.sns.dao.cache.AdManager;
import com.dc.app.main.sns.dao.cache.CommentListResponseListener;
import com.dc.app.main.sns.dao.cache.TopicCacheManager;
import com.dc.app.main.sns.dao.cache.TopicInfoResponseListener;
import com.dc.app.main.sns.dao.db.DBManager;
import com.dc.app.main.sns.entity.CommentItem;
import com.dc.app.main.sns.entity.MediaFile;
import com.dc.app.main.sns.entity.MessageItem;
import com.dc.app.main.sns.entity.TopicItem;
import com.dc.app.main.sns2.api.ApiManager;
import com.dc.app.main.sns2.request.BrowseRecordRequest;
import com.dc.app.main.sns2.request.InformationMarkRequest;
import com.dc.app.main.sns2.request.PublishCommentRequest;
import com.dc.app.main.sns2.request.ReportRequest;
import com.dc.app.main.sns2.request.TopicAgreeRequest;
import com.dc.app.main.sns2.request.TopicFollowRequest;
import com.dc.app.main.sns2.response.Forum0ListResponse;
import com.dc.app.main.sns2.response.Forum1DataBean;
import com.dc.heijian.user.UserManage;
import com.dc.app.main.sns.view.CommentPopWindow;
import com.dc.app.main.sns.view.PhotoEditorView;
import com.dc.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.dc.app.main.sns.view.ninegrid.NineGridRealView;
import com.dc.app.main.sns2.view.InteractExpandTool;
import com.dc.app.main.sns2.view.OnlyVerticalSwipeRefreshLayout;
import com.dc.app.main.sns2.view.SimpleExoPlayerViewHolder;
import com.dc.lib.timashare.Sharekit;
import com.dc.app.main.sns.activity.PublishActivity;
import com.dc.app.main.sns.activity.VideoToGIFActivity;
import com.dc.heijian.m.main.R;
import com.dc.lib.dr.res.medialist.config.MediaConfig;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import im.ene.toro.widget.Container;
import java.util.List;

import standin.Servers;

/**
 * The qualifier fixes every test to a 360 dp wide, 1600 dp tall screen, so the layout checks on
 * grid widths and the interaction area's height are measured at that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SnsJobsTest {

    /**
     * Runs once for the whole class, before the per-test setup below.
     */
    @BeforeClass
    public static void cloud() throws Exception {
        Servers.cloud();
    }

    @Before
    public void shareFromThisTest() throws Exception {
        SnsKit.freshFileProvider();
    }

    /**
     * A local clip from the player's "video to GIF": one frame a second, two picked, saved to the
     * album, one opened full screen; then the GIF maker saves, shares and publishes the GIF.
     */
    @Test
    public void videoFramesToGif() throws Exception {
        // Builds and sets up the activity the boot intent resolves to, with onlyInit=true in its
        // query, before any community screen opens.
        Intent boot = Small.getIntentOfUri("device.1305?code=1305&onlyInit=true", app());
        Robolectric.buildActivity(DrKit.classOf(boot), boot).setup();
        // A 3-second clip: at one frame a second the frame adapter should end up with exactly 3
        // items.
        File clip = media(new File(app().getCacheDir(), "clip.mp4"), 3);
        Intent open = new Intent().setClassName(app(), VideoToGIFActivity.class.getName()).putExtra("VIDEO_URL", clip.getPath());
        VideoToGIFActivity frames = Robolectric.buildActivity(VideoToGIFActivity.class, open).setup().visible().get();
        RecyclerView grid = frames.findViewById(R.id.grid_recycler_view);
        VideoToGIFActivity.FrameAdapter adapter = (VideoToGIFActivity.FrameAdapter) grid.getAdapter();
        // Waits for both the count and every frame's cachedFile, since frames are cut
        // asynchronously and later steps read cachedFile.
        await("3 frames cut", () -> adapter.getItemCount() == 3 && adapter.getItems().stream().allMatch(f -> f.cachedFile != null));
        // Picks positions 2 then 0, out of order; the title then reads 2 against the 20 shown
        // after the slash.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("2/20", ((TextView) frames.findViewById(R.id.base_title)).getText().toString());
        // Saving writes the two picked frames to MediaConfig's photo path with names starting with
        // the clip name and an underscore, so exactly two such files must exist.
        frames.clickSaveFrames(null);
        await("frames saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, new File(MediaConfig.getInstance().getPhotoPath()).list((d, n) -> n.startsWith("clip.mp4_")).length);
        // The full-screen button of the unpicked position 1 starts the common photo player,
        // checked by its class name.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.full_screen).performClick();
        assertEquals("com.dc.app.common.dr.medialist.PlayPhotoActivity", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // clickGIF passes the frame paths to CreateGIFActivity in the "files" string list, where
        // entry 0 equals the adapter's item 0 cachedFile.
        frames.clickGIF(null);
        CreateGIFActivity gif = next(CreateGIFActivity.class);
        List<String> files = gif.getIntent().getStringArrayListExtra("files");
        assertEquals(adapter.getItem(0).cachedFile, files.get(0));
        // The preview is built behind a dialog; once it closes the preview exists and the speed
        // can be changed.
        await("the preview", () -> !ShadowDialog.getLatestDialog().isShowing());
        ((SeekBar) gif.findViewById(R.id.gif_speed)).setProgress(100);
        gif.clickSave(null);
        // The saved GIF lands in the public DCIM directory, named after the clip with a .gif
        // suffix; [0] takes the first match.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        await("the GIF", () -> "GIF已保存到本地相册".equals(ShadowToast.getTextOfLatestToast()));
        File saved = dcim.listFiles((d, n) -> n.startsWith("clip.mp4_") && n.endsWith(".gif"))[0];
        // ISO-8859-1 maps each byte to one char, so the file's header compares byte for byte with
        // the GIF89a signature.
        assertTrue(FileUtils.readFileToString(saved, "ISO-8859-1").startsWith("GIF89a"));
        gif.clickShareMore(null);
        // The chooser may start after asynchronous work, so the test peeks until an activity is
        // queued and only then takes it.
        await("the chooser", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app()).getNextStartedActivity().getAction());
        // Sharing inside the app opens PublishActivity with the GIF path as its direct-share image
        // extra.
        gif.clickShareTima(null);
        PublishActivity publish = next(PublishActivity.class);
        assertTrue(publish.getIntent().getStringExtra(PublishActivity.EXT_DIRECT_SHARE_IMAGE).endsWith(".gif"));
    }

    /** A frame that can't be read (its cached file gone) is skipped: the GIF maker's preview still starts. */
    @Test
    public void gifMakerStartsWithAnUnreadableFrame() throws Exception {
        // One real frame plus a path with ".gone.jpg" appended that is never created.
        File frame = media(new File(app().getCacheDir(), "frame.jpg"), 1);
        Intent open = new Intent().setClassName(app(), CreateGIFActivity.class.getName()).putExtra("video", "clip.mp4")
                .putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(frame.getPath(), frame.getPath() + ".gone.jpg")));
        Robolectric.buildActivity(CreateGIFActivity.class, open).setup().visible();
        // If the unreadable frame stopped the preview, the dialog would stay up and this await
        // would fail.
        await("the preview", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A video post's preview plays on the publish screen while the clip's length is still unknown (0). */
    @Test
    public void videoPostPreviewPlays() throws Exception {
        // A one-second clip; the MediaFile is built from the path with a null second argument, so
        // its length stays unknown (0).
        File clip = media(new File(app().getCacheDir(), "preview.mp4"), 1);
        Intent open = new Intent().setClassName(app(), PublishActivity.class.getName()).putExtra("is_video", true)
                .putParcelableArrayListExtra("files", new ArrayList<>(Arrays.asList(MediaFile.create(clip.getPath(), null))));
        ActivityController<PublishActivity> screen = Robolectric.buildActivity(PublishActivity.class, open).setup().visible();
        screen.get().findViewById(R.id.ivVideoPlay).performClick();
        // The progress timer ticks at once and then every 200 ms; the main looper runs them meanwhile.
        long end = System.currentTimeMillis() + 500;
        // With ticks at 0, 200 and 400 ms, waiting 500 ms lets three ticks run before the playing
        // check.
        await("the progress ticks", () -> System.currentTimeMillis() > end);
        assertTrue(((VideoViewPlayer) screen.get().findViewById(R.id.publish_video)).isPlaying());
        // Takes the screen through the rest of its lifecycle after the check.
        screen.pause().stop().destroy();
    }

    /**
     * A photo shared to the community opens a post; a second photo is picked from the downloaded
     * ones, looked at, doodled on in two colours, and the post with both is published.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPostWithPickerViewerAndDoodle() throws Exception {
        SnsKit.login();
        // Both photos go under the picker's DR_PATH plus "sns", so the picker lists them among the
        // downloaded ones.
        File shared = media(new File(MediaPickerActivity.DR_PATH + "sns", "shared.jpg"), 1);
        File picked = media(new File(MediaPickerActivity.DR_PATH + "sns", "picked.jpg"), 1);
        // Sharing the first photo to the community app opens the publish screen holding it.
        Sharekit.shareToSnsApp(shared.getPath(), false);
        PublishActivity publish = next(PublishActivity.class);
        publish.clickAddPhoto(null);
        MediaPickerActivity picker = next(MediaPickerActivity.class);
        ArrayList<MediaFile> items = MediaPickerActivity.getAdapter(picker).getItems();
        // Finds the picker position of the second photo by comparing each item's uri with its
        // path; if it were missing the loop would run past the list's end and throw.
        int pos = 0;
        while (!items.get(pos).uri.equals(picked.getPath())) pos++;
        View cell = ((RecyclerView) picker.findViewById(R.id.media_recycler_view)).findViewHolderForAdapterPosition(pos).itemView;
        // Checking the cell picks it: the title then shows one picked out of the 8 after the
        // slash.
        cell.findViewById(R.id.media_check_view).performClick();
        assertEquals("选择照片(1/8)", ((TextView) picker.findViewById(R.id.base_title)).getText().toString());
        // The preview area, under an id from the common module, opens the photo viewer.
        cell.findViewById(com.dc.app.common.dr.R.id.media_preview).performClick();
        ShowPhotoActivity viewer = next(ShowPhotoActivity.class);
        viewer.clickEdit(null);
        PhotoEditorActivity editor = next(PhotoEditorActivity.class);
        // Child 1 of the editor view is the layer that takes the strokes.
        View overlay = ((PhotoEditorView) editor.findViewById(R.id.photo_editor)).getChildAt(1);
        // A first stroke at height 20 in the starting colour, then a switch to blue and a second
        // stroke at height 70.
        stroke(overlay, 20);
        editor.clickColors(editor.findViewById(R.id.color_blue));
        stroke(overlay, 70);
        // Done saves the doodle; the test later decodes the picked item's uri to read both
        // strokes.
        editor.clickDone(null);
        // Returns from each child screen in turn: editor to viewer, viewer to picker, picker to
        // publish.
        SnsKit.back(viewer, editor);
        viewer.clickBack(null);
        SnsKit.back(picker, viewer);
        picker.clickNext(null);
        SnsKit.back(publish, picker);
        // Two photo views on the publish screen: the shared photo and the picked one.
        assertEquals(2, ((LinearLayout) publish.findViewById(R.id.publish_photos)).getChildCount());
        Bitmap doodled = BitmapFactory.decodeFile(items.get(pos).uri);
        // At x 80 the stroke at height 20 must be strongly red with little blue, and the one at
        // height 70 the reverse, proving both strokes and the colour switch.
        assertTrue(Color.red(doodled.getPixel(80, 20)) > 200 && Color.blue(doodled.getPixel(80, 20)) < 80);
        assertTrue(Color.blue(doodled.getPixel(80, 70)) > 200 && Color.red(doodled.getPixel(80, 70)) < 80);

        ((EditText) publish.findViewById(R.id.publish_content)).setText("两张照片");
        publish.clickPublish(null);
        // Publishing finishes the screen asynchronously; the toast is read only after it finishes.
        await("the post", publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A 20 s clip from the player's "edit": 15 s of it (the longest clip) go to the share screen,
     * which saves and shares it; the frame viewer saves a snapshot; an empty post picks a video,
     * which the editor cuts and the post publishes.
     */
    @Test
    public void videoClipToShareFramesAndPost() throws Exception {
        SnsKit.login();
        // A 20-second clip in the picker's sns folder, longer than the 15 s longest clip.
        File clip = media(new File(MediaPickerActivity.DR_PATH + "sns", "drive.mp4"), 20);
        Intent edit = new Intent().setClassName(app(), VideoEditorActivity.class.getName())
                .putExtra("DIRECT_SHARE_VIDEO", clip.getPath()).putExtra("DISPLAY_TO_SHARE", true);
        VideoEditorActivity editor = Robolectric.buildActivity(VideoEditorActivity.class, edit).setup().visible().get();
        TextView tip = editor.findViewById(R.id.video_shoot_tip);
        // The editor caps the range at 15 s, so the tip shows the 15-second text once the clip is
        // loaded.
        await("the clip range", () -> "已选取15秒".equals(tip.getText().toString()));
        editor.clickNext(null);
        ShareMediaActivity share = next(ShareMediaActivity.class);
        // The trimmed file must last 15000 ms within 300 ms either way.
        assertEquals(15000, VideoUtil.getVideoDurationSync(share.getIntent().getStringExtra("TRIMMED_VIDEO_URL")), 300);
        share.clickShareSaveAs(null);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Save-as writes exactly one .mp4 with the checked prefix to DCIM.
        assertEquals(1, dcim.list((d, n) -> n.startsWith("Tima_") && n.endsWith(".mp4")).length);
        share.clickShareMore(null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app()).getNextStartedActivity().getAction());

        Intent check = new Intent().setClassName(app(), VideoFrameActivity.class.getName()).putExtra("CHECK_FRAME_VIDEO", clip.getPath());
        VideoFrameActivity frames = Robolectric.buildActivity(VideoFrameActivity.class, check).setup().visible().get();
        // Waits until the player reports a non-negative duration before the snapshot is taken.
        await("the video", () -> ((com.dc.lib.ijkplayer.IjkVideoView) frames.findViewById(R.id.video_view)).getDuration() >= 0);
        frames.findViewById(R.id.btn_snapshot).performClick();
        assertEquals("截图已保存到相册", ShadowToast.getTextOfLatestToast());

        // A null path opens an empty post, from which a video is picked.
        Sharekit.shareToSnsApp(null, false);
        next(PublishActivity.class).clickAddVideo(null);
        MediaPickerActivity picker = next(MediaPickerActivity.class);
        ArrayList<MediaFile> items = MediaPickerActivity.getAdapter(picker).getItems();
        int pos = 0;
        while (!items.get(pos).uri.equals(clip.getPath())) pos++;
        ((RecyclerView) picker.findViewById(R.id.media_recycler_view)).findViewHolderForAdapterPosition(pos)
                .itemView.findViewById(com.dc.app.common.dr.R.id.media_preview).performClick();
        VideoEditorActivity cut = next(VideoEditorActivity.class);
        await("the clip range", () -> "已选取15秒".equals(((TextView) cut.findViewById(R.id.video_shoot_tip)).getText().toString()));
        // Next cuts the clip and finishes the editor; the picker is then finished too, leaving the
        // publish screen.
        cut.clickNext(null);
        await("the cut", cut::isFinishing);
        SnsKit.back(picker, cut);
        PublishActivity post = next(PublishActivity.class);
        // The post now shows its video view.
        assertEquals(View.VISIBLE, post.findViewById(R.id.publish_video).getVisibility());
        ((EditText) post.findViewById(R.id.publish_content)).setText("十五秒");
        post.clickPublish(null);
        await("the post", post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The community data layer on a post made with the publish screen: the newest topics, the
     * topic's info, comment, agree, browse record, follow, report (once only), the ads and their
     * mark, the post's picture downloaded to the topic cache, and a message kept in the store.
     */
    @Test
    public void communityDataLayer() throws Exception {
        SnsKit.login();
        File photo = media(new File(app().getCacheDir(), "road.jpg"), 1);
        // Publishes the photo with its text; the calls below find that post as the newest topic.
        SnsKit.publish(new Intent().putExtra(PublishActivity.EXT_DIRECT_SHARE_IMAGE, photo.getPath()), "路上");

        SnsKit.Pages newest = new SnsKit.Pages();
        // The Pages listener collects each delivered page of topics.
        TopicCacheManager.getInstance().getNewTopicList(false, 10, 0, 0, newest);
        // Exactly one page must arrive; its first topic is the post just published.
        await("the newest topics", () -> newest.pages.size() == 1);
        TopicItem post = newest.pages.get(0).get(0);
        AtomicReference<TopicItem> info = new AtomicReference<>();
        // Failures are left empty: info then stays null and the await below fails.
        TopicCacheManager.getInstance().getTopicInfo(post.getId(), new TopicInfoResponseListener() {
            public void onSuccess(TopicItem ti) {
                info.set(ti);
            }

            public void onFailure(String errCode, String errMsg) {
            }
        });
        await("the topic", () -> info.get() != null);
        assertEquals("路上", info.get().getContent());
        ApiManager api = ApiManager.getInstance();
        long id = post.getId();
        // SnsKit.call runs an ApiManager call with its callback and returns the response, so each
        // assertion reads it in line.
        assertTrue(SnsKit.call(cb -> api.publishComment(new PublishCommentRequest(id, "一路顺风"), cb)).isSuccessful());
        AtomicReference<List<CommentItem>> comments = new AtomicReference<>();
        TopicCacheManager.getInstance().getCommentList(10, 1, id, new CommentListResponseListener() {
            public void onSuccess(int totalCount, ArrayList<CommentItem> items) {
                comments.set(items);
            }

            public void onFailure(String errCode, String errMsg) {
            }
        });
        await("the comments", () -> comments.get() != null);
        // The only comment on the new post is the one just published.
        assertEquals("一路顺风", comments.get().get(0).getContent());
        assertTrue(SnsKit.call(cb -> api.topicAgree(new TopicAgreeRequest(id, true), cb)).isSuccessful());
        assertTrue(SnsKit.call(cb -> api.browseRecord(new BrowseRecordRequest(id, "PICTURE"), cb)).isSuccessful());
        assertTrue(SnsKit.call(cb -> api.topicFollow(new TopicFollowRequest(true, Arrays.asList("F001")), cb)).isSuccessful());
        // The first report succeeds; the same report again returns error code VC_3001, so a topic
        // takes a report once only.
        assertTrue(SnsKit.call(cb -> api.report(new ReportRequest(id, "广告"), cb)).isSuccessful());
        assertEquals("VC_3001", SnsKit.call(cb -> api.report(new ReportRequest(id, "广告"), cb)).returnErrCode);
        // The first record of the forum list is the post, now carrying the agree flag and the
        // single comment and praise from the steps above.
        Forum1DataBean forum = ((Forum0ListResponse) SnsKit.<Forum0ListResponse>call(cb -> api.getForumList(0, 1, cb))).getRecord().get(0);
        assertEquals(id, forum.getId());
        assertTrue(forum.isAgreeFlag());
        assertEquals(1, forum.getCommentCount());
        assertEquals(1, forum.getPraiseCount());

        SnsKit.Pages ads = new SnsKit.Pages();
        // Ads are fetched with the current user's token into a second Pages listener.
        AdManager.getInstance().getAdTopicList(UserManage.getInstance().getUserToken(), ads);
        await("the ads", () -> ads.pages.size() == 1);
        // Marks the first ad as displayed by its adId.
        assertTrue(SnsKit.call(cb -> api.informationMark(InformationMarkRequest.display(ads.pages.get(0).get(0).adId), cb)).isSuccessful());
        // The downloaded copy of the post's original picture must match the local photo byte for
        // byte.
        assertTrue(FileUtils.contentEquals(photo, new File(SnsKit.download(post.getMediaInfos().get(0).getOriginalUrl()))));

        DBManager db = DBManager.getInstance(app());
        // The user id as a string, matching the userId in the message JSON and the getMessages
        // filter.
        String user = String.valueOf(UserManage.getInstance().getUserId());
        // The message body is JSON with a title and a param naming the topic, a COMMENT type, a
        // DYNAMIC category and the user; reading that user's messages returns it with the parsed
        // title.
        db.addMessage(new MessageItem("{\"title\":\"有人评论了你\",\"param\":{\"topicId\":\"" + id
                + "\",\"messageType\":\"COMMENT\",\"category\":\"DYNAMIC\",\"userId\":\"" + user + "\"}}"));
        assertEquals("有人评论了你", db.getMessages(0, false, user).get(0).title);
    }

    /**
     * Example of the community widgets no screen of the app places (the tree has no feed or topic
     * screen): a post's pictures in the nine-grid, a comment written in the comment window, a
     * video post in a Toro list inside the pull-to-refresh layout, which plays it when it shows and
     * whose sound switch works for the whole list, and the topic page's interaction area.
     */
    @Test
    public void communityWidgetsExample() throws Exception {
        SnsKit.login();
        File clip = media(new File(app().getCacheDir(), "feed.mp4"), 2);
        MediaFile video = MediaFile.create(clip.getPath(), null);
        // Publishes a 2-second video post whose record then supplies the thumbnail URL and the
        // bound item.
        SnsKit.publish(new Intent().putExtra("is_video", true).putParcelableArrayListExtra("files", new ArrayList<>(Arrays.asList(video))), "视频");
        Forum1DataBean post = ((Forum0ListResponse) SnsKit.<Forum0ListResponse>call(cb -> ApiManager.getInstance().getForumList(0, 1, cb))).getRecord().get(0);
        String url = post.getMediaList().get(0).getMiddleThumbnailUrl();
        // A bare activity hosts each widget in turn through setContentView.
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();

        NineGridRealView grid = new NineGridRealView(host);
        host.setContentView(grid);
        AtomicInteger tapped = new AtomicInteger(-1);
        grid.setClickImageListener((i, paths) -> tapped.set(i));
        // Two pictures: tapping child 1 must report index 1 to the click listener.
        grid.setUrlList(Arrays.asList(url, url));
        await("the grid", () -> grid.getChildAt(1).getWidth() > 0);
        grid.getChildAt(1).performClick();
        assertEquals(1, tapped.get());
        grid.setUrlList(Arrays.asList(url));
        // With one picture, its child fills the whole grid width.
        await("the one picture at full width", () -> grid.getChildAt(0).getWidth() == grid.getWidth());

        AtomicReference<com.dc.app.main.sns2.response.Response> commented = new AtomicReference<>();
        // onSubmit posts the typed text as a comment on the post and keeps the response.
        CommentPopWindow window = new CommentPopWindow(host, new CommentPopWindow.CommentPopListener() {
            public void onSubmit(String content) {
                commented.set(SnsKit.call(cb -> ApiManager.getInstance().publishComment(new PublishCommentRequest(post.getId(), content), cb)));
            }

            public void onDismiss(String content) {
            }
        });
        window.showAtLocation(grid, Gravity.BOTTOM, 0, 0);
        ((EditText) window.getContentView().findViewById(R.id.etWriteComment)).setText("好视频");
        // Submit hands the typed text to onSubmit, whose call returns before performClick does, so
        // the response is read at once.
        window.getContentView().findViewById(R.id.btSubmit).performClick();
        assertTrue(commented.get().isSuccessful());
        window.dismiss();

        // Built with null attributes, then given the feed as its child.
        OnlyVerticalSwipeRefreshLayout refresh = new OnlyVerticalSwipeRefreshLayout(host, null);
        Container feed = new Container(host);
        feed.setLayoutManager(new LinearLayoutManager(host));
        // A one-item adapter that binds the video post to the video item layout.
        feed.setAdapter(new RecyclerView.Adapter<SimpleExoPlayerViewHolder>() {
            public SimpleExoPlayerViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new SimpleExoPlayerViewHolder(LayoutInflater.from(host).inflate(R.layout.sns2_forum_item_video, parent, false));
            }

            public void onBindViewHolder(SimpleExoPlayerViewHolder holder, int position) {
                holder.bind(post);
            }

            public int getItemCount() {
                return 1;
            }
        });
        refresh.addView(feed);
        host.setContentView(refresh);
        long t = SystemClock.uptimeMillis();
        // A down at (10,10) then a move to (200,12) is mostly sideways, so the layout must not
        // intercept it.
        refresh.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(!refresh.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 12, 0)));
        await("the list", () -> feed.findViewHolderForAdapterPosition(0) != null);
        SimpleExoPlayerViewHolder item = (SimpleExoPlayerViewHolder) feed.findViewHolderForAdapterPosition(0);
        // The thumbnail is hidden once the video plays as the item shows.
        await("the video playing", () -> item.thumbImageView.getVisibility() == View.GONE);
        // Playback starts muted: the closed-sound icon and a volume of 0 in the player's private
        // field.
        assertEquals(R.drawable.sns_video_sound_close, shadowOf(item.silent.getDrawable()).getCreatedFromResId());
        assertEquals(0f, (float) ReflectionHelpers.getField(item.playerView, "volume"), 0f);
        // One tap on the sound group turns sound on: the open-sound icon and volume 1.
        item.itemView.findViewById(R.id.silentClickGroup).performClick();
        assertEquals(R.drawable.sns_video_sound_open, shadowOf(item.silent.getDrawable()).getCreatedFromResId());
        assertEquals(1f, (float) ReflectionHelpers.getField(item.playerView, "volume"), 0f);

        NestedScrollView page = new NestedScrollView(host);
        // The ids set here are the ones the interaction tool works with.
        page.setId(R.id.scrollView);
        LinearLayout column = new LinearLayout(host);
        column.setOrientation(LinearLayout.VERTICAL);
        View content = new View(host), match = new View(host), interact = new View(host);
        match.setId(R.id.matchView);
        interact.setId(R.id.interactGroup);
        // Content 300 px high, the match view 0 and the interaction area 100, stacked vertically.
        column.addView(content, new LinearLayout.LayoutParams(-1, 300));
        column.addView(match, new LinearLayout.LayoutParams(-1, 0));
        column.addView(interact, new LinearLayout.LayoutParams(-1, 100));
        page.addView(column);
        host.setContentView(page);
        InteractExpandTool tool = new InteractExpandTool(host, page);
        tool.setOnGlobalLayoutListener(content, 100);
        await("the interaction area", () -> interact.getVisibility() == View.VISIBLE);
        // The match view grows to fill what is left: with a page 1500 px high it would be 1500 -
        // 300 - 100 = 1100.
        assertEquals(page.getHeight() - 400, match.getHeight());
    }

    /** A finger drawn across the doodle layer at height y. */
    static void stroke(View overlay, int y) {
        // Down at x 10, a move to x 80, up at x 150, all at height y and one timestamp: one
        // horizontal line, crossing the x 80 pixels the photo test checks.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 80, y, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, y, 0));
    }
}
