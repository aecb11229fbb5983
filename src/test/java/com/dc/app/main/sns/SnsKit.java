/*
 * Helpers shared by the media and community tests, all working on the Robolectric application and
 * its queue of started activities. await is the single wait used everywhere: it polls through
 * DrKit.await for up to 20 s and fails with the latest toast text. next, back and parcelled pass
 * intents between screens the way a device would, through a parcel. call, download and Pages turn
 * the app's callback APIs into values that the tests can assert on once await has seen them
 * arrive.
 */
package com.dc.app.main.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;

import com.dc.app.common.dr.DrKit;
import com.dc.app.main.login.Flow;
import com.dc.app.main.sns.activity.PublishActivity;
import com.dc.app.main.sns.dao.cache.TopicDownloadManager;
import com.dc.app.main.sns.dao.cache.TopicListResponseListener;
import com.dc.app.main.sns.entity.TopicItem;
import com.dc.app.main.sns2.api.ApiCallback;
import com.dc.app.main.sns2.response.Response;
import com.dc.heijian.m.main.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.BooleanSupplier;

/** Steps the media and community tests share: media files made by ffmpeg, sign-in, opened screens. */
final class SnsKit {

    private SnsKit() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void await(String what, BooleanSupplier done) {
        // DrKit.await reports whether done became true within 20000 ms. The failure message adds
        // the latest toast text to help tell why it did not.
        assertTrue("timed out: " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")", DrKit.await(done, 20000));
    }

    /** A test-pattern video (seconds long, 10 fps) or, for a .jpg name, one picture of it. */
    static File media(File to, int seconds) throws Exception {
        to.getParentFile().mkdirs();
        boolean photo = to.getName().endsWith(".jpg");
        // ffmpeg's lavfi testsrc at 160x90 and 10 fps. -frames:v caps the output at 1 frame for a
        // photo, otherwise seconds * 10: a 20 s clip gives 200 frames. -y overwrites an existing
        // file.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=160x90:rate=10", "-pix_fmt", "yuv420p",
                "-frames:v", photo ? "1" : String.valueOf(seconds * 10), to.getPath()).redirectErrorStream(true).start();
        // A non-zero exit, such as a failed encode, fails the test at once.
        assertEquals(0, p.waitFor());
        return to;
    }

    /** The next screen the app started, opened; it must be a cls. */
    static <T extends Activity> T next(Class<T> cls) {
        // peek waits without removing the intent; getNextStartedActivity then removes it, so a
        // later next() sees the one after it.
        await("a started screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The screen gets the parcelled copy, so Parcelable extras such as MediaFile lists are
        // rebuilt as a new process would receive them.
        return Robolectric.buildActivity(cls, parcelled(intent)).setup().visible().get();
    }

    /** A copy of the intent as another screen gets it on a phone: through a parcel. */
    static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds to the start; without it, createFromParcel would read from the end of the
        // written data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /**
     * FileProvider keeps the folders it shares from in a static map, made with the first test's
     * data folder; each test (a folder of its own) starts it afresh.
     */
    static void freshFileProvider() throws Exception {
        // Reflection on FileProvider's private static sCache field; clearing it makes the next
        // lookup build fresh roots from the current test's folders.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // The result intent may be null, and null is then passed on without parcelling.
        Intent result = shadowOf(child).getResultIntent();
        // The child's own intent stands as the request that produced the result.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), result == null ? null : parcelled(result));
    }

    /** Publishes a post with the publish screen opened by this intent, adding the text. */
    static void publish(Intent intent, String text) {
        PublishActivity post = Robolectric.buildActivity(PublishActivity.class,
                intent.setClass(app(), PublishActivity.class)).setup().get();
        ((EditText) post.findViewById(R.id.publish_content)).setText(text);
        post.clickPublish(null);
        await("the post", post::isFinishing);
    }

    /** Signs a new user in with an SMS code, through the login screens. */
    static void login() throws Exception {
        // nextInt(89999999) yields 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
        // the number always has 11 digits. Each call is very likely a new user.
        Flow.smsLogin(Flow.loginScreen(), "139" + (10000000 + new Random().nextInt(89999999)));
        // Drops the screens the login flow started, so the test's first next() does not find them.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The reply to a community (v2) call: the answer, or the failure the callback got. */
    @SuppressWarnings("unchecked")
    static <T extends Response> Response call(Consumer<ApiCallback<T>> request) {
        AtomicReference<Response> got = new AtomicReference<>();
        request.accept(new ApiCallback<T>(app()) {
            @Override
            public void onSuccess(T t) {
                got.set(t);
            }

            @Override
            public void onFailed(Response response) {
                got.set(response);
            }
        });
        // If neither callback fires, the await fails with "the reply".
        await("the reply", () -> got.get() != null);
        return got.get();
    }

    /** Downloads a topic's file into the topic cache; its path, or the error. */
    static String download(String url) {
        AtomicReference<String> done = new AtomicReference<>();
        TopicDownloadManager.getInstance().download(url, new TopicDownloadManager.DownloadListener() {
            public void onSuccess(String filePath) {
                done.set(filePath);
            }

            // The error text takes the place of a path, so callers see a failure only when they
            // use the result as a file.
            public void onError(String error) {
                done.set(error);
            }

            public void onProgress(long total, long current) {
            }

            public void onStop() {
            }
        });
        await("the download", () -> done.get() != null);
        return done.get();
    }

    /** Collects the pages a topic list delivers (the cached one first, when there is one). */
    static class Pages implements TopicListResponseListener {
        final LinkedList<LinkedList<TopicItem>> pages = new LinkedList<>();

        @Override
        public void onSuccess(int dataCount, LinkedList<TopicItem> topicList) {
            pages.add(topicList);
        }

        @Override
        public void onFailure(String errCode, String errMsg) {
            // Turns a failure into an AssertionError thrown from inside the callback.
            throw new AssertionError(errCode + " " + errMsg);
        }
    }
}
