/*
 * Presents a full-width, bottom-anchored share sheet that sends content from intent extras to
 * WeChat (chat or timeline), Weibo, the clipboard or the system chooser. onCreate reads extras
 * keyed by ShareMainkit constants, wires the buttons, registers with both SDKs and then starts
 * loading a thumbnail; onClick dispatches to one share path. The WeChat, copy and chooser paths
 * finish the activity right away, while a Weibo share stays open until a WbShareCallback method
 * finishes it. thumbBitmap and compressedBitmap are shared state, filled from a resource or a
 * background download and read by the WeChat and Weibo builders. In IS_QY mode a result broadcast
 * goes out after a WeChat send, and onDestroy sends a cancel broadcast if no result was sent.
 */
package com.dc.heijian.m.main.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.dc.heijian.m.main.kit.Toast;
import com.dc.lib.main.common.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareActivity extends Activity implements
		IWXAPIEventHandler, WbShareCallback, View.OnClickListener {
	public static final String REDIRECT_URL = "http://m.sharehost.example";//应用的回调页
	public static final String SCOPE = //应用申请的高级权限
			"follow_app_official_microblog";
	private static final String LOG_TAG = "ShareActivity.java";
	/**
	 * 2097152 bytes is 2 * 1024 * 1024, the JPEG size bound handed to compressBitmap for a
	 * downloaded thumbnail.
	 */
	private static final long MAX_BITMAP_SIZE = 2097152;// 2M
	private int shareType;
	private String text;
	private String title;
	private String imagePath;
	private String videoPath;
	/**
	 * WeChat message thumbnail: set by loadThumbnail to a 64x64 copy of the downloaded image or to
	 * the resource, and replaced per image share in shareToWeChat.
	 */
	private Bitmap thumbBitmap;
	private String thumbUri;
	private int thumbId;
	private String ext;
	private IWXAPI wxApi;
	private WbShareHandler wbShareHandler;
	private Toast toast;
	/**
	 * Larger recompressed image attached to Weibo page shares; when the resource fallback is used
	 * it is the same object as thumbBitmap.
	 */
	private Bitmap compressedBitmap;
	private AlertDialog loadingDialog;
	private String pageUrl;
	private boolean isQy = false;
	/**
	 * Set once a result broadcast is sent so onDestroy does not also send a cancel broadcast.
	 */
	private boolean qyResultSent = false;
	private boolean isForum = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(LOG_TAG, "onCreate...");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String wxAppId = intent.getStringExtra(ShareMainkit.DATA_WX_APP_ID);
		String wbAppKey = intent.getStringExtra(ShareMainkit.DATA_WB_APP_KEY);
		WbSdk.install(this, new AuthInfo(this, wbAppKey, REDIRECT_URL, SCOPE));

		shareType = intent.getIntExtra(ShareMainkit.DATA_TYPE, -1);
		text = intent.getStringExtra(ShareMainkit.DATA_TEXT);
		title = intent.getStringExtra(ShareMainkit.DATA_TITLE);
		imagePath = intent.getStringExtra(ShareMainkit.DATA_IMAGE);
		videoPath = intent.getStringExtra(ShareMainkit.DATA_VIDEO);
		// The launcher share icon is the default, and this id is also the fallback when the
		// download from thumbUri yields no bitmap.
		thumbId = intent.getIntExtra(ShareMainkit.DATA_THUMB_ID, R.drawable.ic_launcher_share);
		thumbUri = intent.getStringExtra(ShareMainkit.DATA_THUMB_URI);
		ext = intent.getStringExtra(ShareMainkit.DATA_EXT);
		pageUrl = intent.getStringExtra(ShareMainkit.DATA_PAGE_URL);
		boolean showCopyBtn = intent.getBooleanExtra(ShareMainkit.DATA_SHOW_COPY, true);
		isQy = intent.getBooleanExtra(ShareMainkit.DATA_IS_QY, false);
		isForum = intent.getBooleanExtra(ShareMainkit.DATA_IS_FORUM, false);

		setContentView(R.layout.activity_share);
		setClickListenerById(R.id.share_wx_session);
		setClickListenerById(R.id.share_wx_timeline);
		setClickListenerById(R.id.share_wb);
		setClickListenerById(R.id.share_copy);
		setClickListenerById(R.id.share_more);
		// In QY mode only the two WeChat buttons remain; otherwise a hidden copy button uses
		// INVISIBLE, so it still takes its place in the layout.
		if (isQy) {
			findViewById(R.id.share_wb).setVisibility(View.GONE);
			findViewById(R.id.share_copy).setVisibility(View.GONE);
			findViewById(R.id.share_more).setVisibility(View.GONE);
		} else {
			View btnCopy = findViewById(R.id.share_copy);
			btnCopy.setVisibility(showCopyBtn ? View.VISIBLE : View.INVISIBLE);
		}

		wxApi = WXAPIFactory.createWXAPI(this, wxAppId, true);
		if (wxApi.registerApp(wxAppId)) {
			Log.d(LOG_TAG, "WX registerApp OK");
		} else {
			Log.d(LOG_TAG, "WX registerApp Error");
		}

		wbShareHandler = new WbShareHandler(this);
		if (wbShareHandler.registerApp()) {
			Log.d(LOG_TAG, "WB registerApp OK");
		} else {
			Log.d(LOG_TAG, "WB registerApp Error");
		}

		// Runs after the layout exists, so the loading dialog shown for a non-empty thumbUri
		// appears over the sheet and, being non-cancelable, holds it until the download ends.
		loadThumbnail(thumbUri, thumbId);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Weibo delivers its result as a new intent to this activity; doResultIntent routes it to
		// one of the onWbShare callbacks below, each of which finishes.
		wbShareHandler.doResultIntent(intent, this);
		Log.d(LOG_TAG, "onNewIntent...");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * WeChat requests and responses are ignored; the WeChat buttons finish right after sending
	 * without waiting for a reply.
	 */
	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
	}

	@Override
	public void onWbShareSuccess() {
		showToast("微博分享成功");
		finish();
	}

	@Override
	public void onWbShareCancel() {
		showToast("微博分享取消");
		finish();
	}

	@Override
	public void onWbShareFail() {
		showToast("微博分享失败");
		finish();
	}

	/**
	 * Edits the decor view's WindowManager layout params once the view is attached, making the
	 * window span the display width and sit at the bottom.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		Window window = getWindow();
		View decor = window.getDecorView();

		WindowManager.LayoutParams attributes = (WindowManager.LayoutParams) decor.getLayoutParams();
		attributes.gravity = Gravity.BOTTOM;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		attributes.width = metrics.widthPixels;
		getWindowManager().updateViewLayout(decor, attributes);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// WeChat sends are fire-and-forget: the QY result broadcast and finish follow sendReq
		// immediately, whether or not the user completes the share.
		if (id == R.id.share_wx_session) {
			shareToWeChat(true);
			if (isQy) {
				sendQyResultBroadcast();
			}
			finish();
		} else if (id == R.id.share_wx_timeline) {
			shareToWeChat(false);
			if (isQy) {
				sendQyResultBroadcast();
			}
			finish();
		} else if (id == R.id.share_wb) {
			// Does not finish here; the Weibo callbacks finish once the result arrives.
			shareToWeibo();
		} else if (id == R.id.share_copy) {
			copyToClipboard();
			finish();
		} else if (id == R.id.share_more) {
			shareViaChooser();
			finish();
		} else {
			// A click on any other view with this listener just dismisses the sheet.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Covers leaving in QY mode without a WeChat send, such as pressing back, so the listener
		// always gets either a result or a cancel.
		if (isQy && !qyResultSent) {
			sendQyCancelBroadcast();
		}
	}

	/**
	 * Static accessors used by the anonymous thread in loadThumbnail to fetch the image and read
	 * or write this instance's bitmap fields.
	 */
	public static Bitmap fetchBitmap(ShareActivity activity, String link) {
		return activity.downloadBitmap(link);
	}

	/**
	 * Returns a decoded bitmap only on HTTP 200; any other status, any exception or an undecodable
	 * body yields null, and the finally block closes the stream and disconnects in every case.
	 */
	private Bitmap downloadBitmap(String imgUri) {
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(imgUri);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestProperty("Referer", "*.sharehost.example");
			urlConnection.setRequestMethod("GET");
			int statusCode = urlConnection.getResponseCode();
			if (statusCode == HttpURLConnection.HTTP_OK) {
				inputStream = urlConnection.getInputStream();
				return BitmapFactory.decodeStream(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	public static Bitmap getCompressedBitmap(ShareActivity activity) {
		return activity.compressedBitmap;
	}

	/**
	 * Returns its argument so calls can nest, as loadThumbnail does to point both bitmap fields at
	 * one fallback bitmap.
	 */
	public static Bitmap setCompressedBitmap(ShareActivity activity, Bitmap bitmap) {
		activity.compressedBitmap = bitmap;
		return bitmap;
	}

	public static Bitmap setThumbBitmap(ShareActivity activity, Bitmap bitmap) {
		activity.thumbBitmap = bitmap;
		return bitmap;
	}

	/**
	 * Two-pass decode: the first pass reads only the bounds, the second decodes with the
	 * power-of-two sample size computed from them; an empty path returns null.
	 */
	public static Bitmap getBitmap(String path, int width, int height) {
		if (TextUtils.isEmpty(path)) {
			return null;
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		}
	}

	/**
	 * Example with a 1000x800 image and a 64x64 request: halving gives 400/500 (sample 2), 200/250
	 * (4), 100/125 (8), then 50 < 64 stops the loop, so it returns 8 and the decode is 125x100. A
	 * zero request returns 1, a full-size decode.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		if (reqWidth == 0 || reqHeight == 0) {
			return 1;
		} else {
			int height = options.outHeight;
			int width = options.outWidth;

			int inSampleSize;
			// double the sample size while both halved dimensions still reach the requested size
			for (inSampleSize = 1; (height >>= 1) >= reqHeight && (width >>= 1) >= reqWidth; inSampleSize <<= 1) {
			}

			return inSampleSize;
		}
	}

	/**
	 * Copies the file into the MediaStore image collection with the current time as its title,
	 * returning the new entry's URI string, or null when an exception is thrown.
	 */
	private static String insertImageToGallery(Context context, String filePath) {
		try {
			return MediaStore.Images.Media.insertImage(context.getContentResolver(),
					filePath, String.valueOf(System.currentTimeMillis()), "Acme Share");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * An empty uri is handled synchronously with the resource; otherwise a worker thread
	 * downloads, compresses and scales, then hands back to the UI thread.
	 */
	private void loadThumbnail(final String uri, final int thumbResId) {
		if (TextUtils.isEmpty(uri)) {
			thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);
			compressedBitmap = thumbBitmap;
		} else {
			showLoadingDialog();
			Thread thread = new Thread() {
				@Override
				public void run() {
					// A failed download gives null, compressBitmap passes null through, and the
					// else branch below falls back to the resource.
					Bitmap bitmap = fetchBitmap(ShareActivity.this, uri);
					ShareActivity.setCompressedBitmap(ShareActivity.this, ShareMainkit.compressBitmap(bitmap, MAX_BITMAP_SIZE));
					if (ShareActivity.getCompressedBitmap(ShareActivity.this) != null) {
						ShareActivity.setThumbBitmap(ShareActivity.this,
								Bitmap.createScaledBitmap(ShareActivity.getCompressedBitmap(ShareActivity.this), 64, 64, true));
					} else {
						ShareActivity.setCompressedBitmap(ShareActivity.this,
								ShareActivity.setThumbBitmap(ShareActivity.this,
										BitmapFactory.decodeResource(getResources(), thumbResId)));
					}
					// The dialog is dismissed on the UI thread because the worker thread cannot
					// touch views.
					runOnUiThread(new Runnable() {
						public void run() {
							onThumbnailLoaded(ShareActivity.this);
						}
					});
				}
			};
			thread.start();
		}
	}

	public static void onThumbnailLoaded(ShareActivity activity) {
		activity.dismissLoadingDialog();
	}

	private void dismissLoadingDialog() {
		// Skipped while finishing; nulling the field makes repeated calls harmless.
		if (!isFinishing() && loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	private void setClickListenerById(int viewId) {
		View view = findViewById(viewId);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	private void sendQyResultBroadcast() {
		// The flag is set before sending so that onDestroy, which runs after finish, skips the
		// cancel broadcast.
		qyResultSent = true;
		Intent intent = new Intent("com.dc.sharesdk.ShareKit.SHARE_QY_RESULT");
		sendBroadcast(intent);
	}

	private void sendQyCancelBroadcast() {
		Intent intent = new Intent("com.dc.sharesdk.ShareKit.SHARE_QY_RESULT");
		intent.putExtra("msg", "分享已取消");
		sendBroadcast(intent);
	}

	private void copyToClipboard() {
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// A non-empty pageUrl is copied alone; otherwise title and text are joined by a newline,
		// e.g. title "A", text "B" gives "A\nB", and text without a title starts with a newline.
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(pageUrl)) {
			sb.append(pageUrl);
		} else {
			if (!TextUtils.isEmpty(title)) {
				sb.append(title);
			}
			if (!TextUtils.isEmpty(text)) {
				sb.append("\n");
				sb.append(text);
			}
		}
		CharSequence data = sb.toString();
		ClipData cd = ClipData.newPlainText(data, data);
		cm.setPrimaryClip(cd);
		Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
	}

	private void shareViaChooser() {
		// Text is title, text and pageUrl joined by newlines; the chooser title is set only when a
		// title exists.
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);

		builder.setType("text/plain");

		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(title)) {
			builder.setChooserTitle(title);
			sb.append(title);
		}
		if (!TextUtils.isEmpty(text)) {
			sb.append("\n");
			sb.append(text);
		}
		if (!TextUtils.isEmpty(pageUrl)) {
			sb.append("\n");
			sb.append(pageUrl);
		}

		// This local shadows the text field for the rest of the method.
		CharSequence text = sb.toString();
		if (!TextUtils.isEmpty(text)) {
			builder.setText(text);
		}

		// An image takes precedence over a video. The image is first copied into the gallery for a
		// content URI, with a FileProvider URI as fallback, and setType replaces the text/plain
		// type set earlier.
		if (!TextUtils.isEmpty(imagePath)) {
			Uri uri;
			String path = insertImageToGallery(this, imagePath);
			if (!TextUtils.isEmpty(path)) {
				uri = Uri.parse(path);
			} else {
				uri = FileProvider.getUriForFile(this, "com.dc.heijian.m.main", new File(imagePath));
			}
			builder.setStream(uri).setType("image/*");
		} else if (!TextUtils.isEmpty(videoPath)) {
			Uri uri = FileProvider.getUriForFile(
					this, "com.dc.heijian.m.main", new File(videoPath));
			builder.setStream(uri).setType("video/*");
		}

		Intent chooserIntent = builder.createChooserIntent();
		// Lets the chosen app read a FileProvider URI passed as the stream.
		chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(chooserIntent);
	}

	private void shareToWeibo() {
		WeiboMultiMessage wbMsg = new WeiboMultiMessage();
		wbMsg.textObject = new TextObject();
		wbMsg.imageObject = new ImageObject();
		// Image and video shares pass a local path as the image, with optional text; page shares
		// send title, text and URL as one text plus the compressed bitmap. An unknown type shows a
		// failure toast and returns without sending or finishing, leaving the sheet open.
		switch (shareType) {
		case ShareMainkit.TYPE_IMAGE:
			//用于分享本地图片
			wbMsg.imageObject.imagePath = imagePath;
			if (!TextUtils.isEmpty(text)) {
				wbMsg.textObject.text = text;
			}
			break;
		case ShareMainkit.TYPE_PAGE:
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(title)) {
				sb.append(title);
			}
			if (!TextUtils.isEmpty(text)) {
				sb.append("\n");
				sb.append(text);
			}
			if (!TextUtils.isEmpty(pageUrl)) {
				sb.append("\n");
				sb.append(pageUrl);
			}
			String shareText = sb.toString();
			wbMsg.textObject.text = shareText;
			wbMsg.imageObject.setImageObject(compressedBitmap);
			break;
		case ShareMainkit.TYPE_VIDEO:
			//用于分享视频
			wbMsg.imageObject.imagePath = videoPath;
			if (!TextUtils.isEmpty(text)) {
				wbMsg.textObject.text = text;
			}
			break;
		default:
			showToast("微博分享失败");
			return;
		}
		wbShareHandler.shareMessage(wbMsg, false);
	}

	private void shareToWeChat(boolean session) {
		WXMediaMessage.IMediaObject wxObj = null;
		// An unknown shareType leaves wxObj null, which skips sending below.
		switch (shareType) {
		case ShareMainkit.TYPE_IMAGE:
			WXImageObject imgObj = new WXImageObject();
			imgObj.imagePath = imagePath;
			wxObj = imgObj;
			thumbBitmap = getBitmap(imgObj.imagePath, 64, 64);
			break;
		case ShareMainkit.TYPE_PAGE:
			WXWebpageObject pageObj = new WXWebpageObject();
			pageObj.webpageUrl = pageUrl;
			pageObj.extInfo = ext;
			wxObj = pageObj;
			break;
		case ShareMainkit.TYPE_VIDEO:
			WXVideoObject videoObj = new WXVideoObject();
			videoObj.videoUrl = videoPath;
			wxObj = videoObj;
			break;
		default:
			break;
		}
		if (wxObj != null) {
			WXMediaMessage wxMsg = new WXMediaMessage();
			wxMsg.mediaObject = wxObj;
			// In forum mode a chat share uses a description formatted from a string resource with
			// the text, while a timeline share shows the text as the title with no description.
			if (isForum) {
				if (session) {
					wxMsg.description = getString(R.string.sns_topic_share_content, text);
					wxMsg.title = title;
				} else {
					wxMsg.title = text;
				}
			} else {
				wxMsg.description = text;
				wxMsg.title = title;
			}
			if (thumbBitmap == null) {
				thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_share);
			}
			wxMsg.setThumbImage(thumbBitmap);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction id of the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = wxMsg;
			req.scene = session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		} else if (!isQy) {
			showToast("微信分享失败");
		}
	}

	private void showLoadingDialog() {
		// Dismissing first keeps at most one loading dialog; the layout is inflated before the
		// finishing check, so it is wasted if the activity is finishing.
		dismissLoadingDialog();
		View view = View.inflate(this, R.layout.loading2, null);
		if (!isFinishing()) {
			loadingDialog = new AlertDialog.Builder(this).setCancelable(false).show();
			Window window = loadingDialog.getWindow();
			if (window != null) {
				window.setContentView(view);
			}
		}
	}

	private void showToast(String text) {
		// Cancels the previous toast so the new message replaces it rather than queuing; a null
		// text only cancels.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (text != null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
