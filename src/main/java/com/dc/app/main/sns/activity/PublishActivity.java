/*
 * Builds a post from text plus either photos or a single video; the media arrive through the
 * intent and through picker and viewer results. medias is the one list of what will be posted, and
 * showMedias redraws the thumbnail strip and the add buttons from it after every change.
 * Publishing requires login, then fetches an upload token, uploads every file and sends the topic
 * with the uploaded names, each step starting the next from its callback. The loading dialog
 * opened at the start is closed on failure, on cancel and on success.
 */
package com.dc.app.main.sns.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dc.app.main.sns.dao.api.ApiCallback;
import com.dc.app.main.sns.dao.api.ApiManager;
import com.dc.app.main.sns.dao.api.bean.AddTopic2;
import com.dc.app.main.sns.dao.api.bean.Response;
import com.dc.app.main.sns.dao.network.MediaUploaderKit;
import com.dc.app.main.sns.dao.network.uploader.UploadItem;
import com.dc.app.main.sns.entity.MediaFile;
import com.dc.app.main.sns.utils.ApiErrorCodeChecker;
import com.dc.app.main.sns.view.videoplayer.VideoViewPlayer;
import com.dc.heijian.m.main.R;
import com.dc.heijian.m.main.fake.Small;
import com.dc.heijian.m.main.kit.Toast;
import com.dc.heijian.m.main.lib.common.base.BaseActivity;
import com.dc.heijian.user.UserManage;
import com.dc.lib.ffmpeg.Flide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a community post: a text with up to nine photos (DIRECT_SHARE_IMAGE: one photo to start
 * with) or with one video (is_video, files: the clip from the video editor). Photos are added from
 * the media picker and looked at, unchecked or edited in the photo viewer. Publishing uploads the
 * media, then adds the topic.
 */
public class PublishActivity extends BaseActivity {

    public static final String EXT_DIRECT_SHARE_IMAGE = "DIRECT_SHARE_IMAGE";
    private static final int MAX_PHOTOS = 9;
    private static final int REQUEST_PICK_PHOTO = 1, REQUEST_SHOW_PHOTO = 2;

    /**
     * The order of this list is the upload order, and addTopic pairs it with the upload results by
     * index.
     */
    private final ArrayList<MediaFile> medias = new ArrayList<>();
    private boolean isVideo;
    private EditText contentView;
    private LinearLayout photosView;
    private VideoViewPlayer videoPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_activity_publish);
        Intent intent = getIntent();
        isVideo = intent.getBooleanExtra(MediaPickerActivity.EXT_IS_VIDEO, false);
        ArrayList<MediaFile> files = intent.getParcelableArrayListExtra(MediaPickerActivity.EXT_FILES);
        if (files != null) {
            medias.addAll(files);
        }
        String image = intent.getStringExtra(EXT_DIRECT_SHARE_IMAGE);
        if (!TextUtils.isEmpty(image)) {
            medias.add(MediaFile.create(image, null));
        }
        // Every starting file is marked checked, the state onActivityResult keeps.
        for (MediaFile mf : medias) {
            mf.checked = true;
        }
        contentView = findViewById(R.id.publish_content);
        photosView = findViewById(R.id.publish_photos);
        videoPlayer = findViewById(R.id.publish_video);
        // Only the first file is shown as the video; in video mode the photo strip stays empty.
        if (isVideo && medias.size() > 0) {
            MediaFile video = medias.get(0);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setVideoUrl(video.uri);
            videoPlayer.setTotalTime(video.duration);
            Flide.with(this).load(video.uri).into(videoPlayer.getThumbImageView());
        }
        showMedias();
    }

    /**
     * Shows the photos; photos can be added while there are fewer than nine, a video only to an
     * empty post.
     */
    private void showMedias() {
        photosView.removeAllViews();
        // 80 dp in pixels: at density 3.0 this is 240 px, with a 24 px gap to the next photo.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (int i = 0; !isVideo && i < medias.size(); i++) {
            final int pos = i;
            ImageView photo = new ImageView(this);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 10;
            photosView.addView(photo, lp);
            Glide.with(this).load(medias.get(i).uri).into(photo);
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowPhotoActivity.showPhotosForResult(PublishActivity.this, medias, pos, MAX_PHOTOS, REQUEST_SHOW_PHOTO);
                }
            });
        }
        // Adding photos is offered only in photo mode with a free slot. Adding a video is offered
        // only while medias is empty.
        findViewById(R.id.publish_add_photo).setVisibility(!isVideo && medias.size() < MAX_PHOTOS ? View.VISIBLE : View.GONE);
        findViewById(R.id.publish_add_video).setVisibility(medias.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void clickBack(View view) {
        finish();
    }

    public void clickAddPhoto(View view) {
        // The picker is limited to the free slots; with 4 photos in the post it may return up to 5
        // more.
        MediaPickerActivity.startMediaPickerForResult(this, MAX_PHOTOS - medias.size(), REQUEST_PICK_PHOTO);
    }

    /**
     * The picked video goes through the editor, which opens a new post with the clip.
     */
    public void clickAddVideo(View view) {
        MediaPickerActivity.startMediaPicker(this, true);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the post unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Picker results come under the picker's key and viewer results under the viewer's key.
        ArrayList<MediaFile> files = data.getParcelableArrayListExtra(requestCode == REQUEST_PICK_PHOTO
                ? MediaPickerActivity.EXT_FILES : ShowPhotoActivity.EXT_MEDIAS);
        if (files == null) {
            return;
        }
        if (requestCode == REQUEST_SHOW_PHOTO) {
            // The viewer returns every photo: the unchecked ones leave the post.
            medias.clear();
        }
        // Only checked files are kept. Picked files are added after the ones already there, while
        // viewer files replace them.
        for (MediaFile mf : files) {
            if (mf.checked) {
                medias.add(mf);
            }
        }
        showMedias();
    }

    public void clickPublish(View view) {
        if (!UserManage.getInstance().isLogin()) {
            Small.openUri("login/main", this);
            return;
        }
        final String text = contentView.getText().toString().trim();
        // A post needs text or media; the text is trimmed, so whitespace alone does not count.
        if (text.isEmpty() && medias.isEmpty()) {
            toast("请输入内容");
            return;
        }
        showLoadingDialog();
        final List<UploadItem> items = new ArrayList<>();
        for (MediaFile mf : medias) {
            // The local path fills both path arguments, and the file length is the size (0 for a
            // missing file).
            items.add(UploadItem.create(mf.uri, mf.uri, new File(mf.uri).length()));
        }
        // A text-only post skips the token and the upload and goes straight to addTopic.
        if (items.isEmpty()) {
            addTopic(text, items);
            return;
        }
        ApiManager.getInstance().getUploadToken(UserManage.getInstance().getUserToken(), new ApiCallback<Response.UploadToken>() {
            @Override
            public void onSuccess(Response.UploadToken rs, boolean isCache) {
                upload(rs.uploadToken, text, items);
            }

            @Override
            public void onFailed(Response rs) {
                failed(rs);
            }
        });
    }

    private void upload(String token, final String text, final List<UploadItem> items) {
        MediaUploaderKit.startUpload(token, items, new MediaUploaderKit.MediaUploaderKitCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(UploadItem item) {
            }

            // A single failed file ends the publish with a toast; nothing is retried.
            @Override
            public void onError(UploadItem item) {
                hideLoadingDialog();
                toast("上传失败，请稍后再试");
            }

            @Override
            public void onSuccesd() {
                // The topic is sent only once every file is up, with the same items and their
                // results.
                addTopic(text, items);
            }

            @Override
            public void onCanceled() {
                hideLoadingDialog();
            }

            @Override
            public void onStop() {
            }
        });
    }

    /**
     * items hold the uploaded names of the media, in the same order.
     */
    private void addTopic(String text, List<UploadItem> items) {
        AddTopic2 request = new AddTopic2();
        request.userToken = UserManage.getInstance().getUserToken();
        request.comment = text;
        for (int i = 0; i < items.size(); i++) {
            // Relies on items matching medias index for index, as clickPublish built them.
            MediaFile mf = medias.get(i);
            // A photo with no stored size has it read from the file header only, without decoding
            // pixels; an unreadable file gives -1 for both.
            if (!isVideo && mf.width == 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(mf.uri, options);
                mf.width = options.outWidth;
                mf.height = options.outHeight;
            }
            AddTopic2.MideaDTO dto = AddTopic2.MideaDTO.create(items.get(i).remote, items.get(i).size, mf.width, mf.height, mf.duration);
            // A video post carries its single clip as video; a photo post adds each photo to
            // picture in order.
            if (isVideo) {
                request.video = dto;
            } else {
                request.picture.add(dto);
            }
        }
        ApiManager.getInstance().addTopic(request, new ApiCallback<Response.TopicInfo>() {
            @Override
            public void onSuccess(Response.TopicInfo rs, boolean isCache) {
                // The dialog is closed and the screen finishes only after the topic is accepted.
                hideLoadingDialog();
                toast("发布成功");
                finish();
            }

            @Override
            public void onFailed(Response rs) {
                failed(rs);
            }
        });
    }

    private void failed(Response rs) {
        hideLoadingDialog();
        ApiErrorCodeChecker.check(this, rs, "发布失败");
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses a playing preview when the screen leaves the foreground.
        if (videoPlayer.isPlaying()) {
            videoPlayer.pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loading dialog is closed in case the screen is destroyed mid-publish, and then the
        // player is released.
        hideLoadingDialog();
        videoPlayer.release();
    }
}
