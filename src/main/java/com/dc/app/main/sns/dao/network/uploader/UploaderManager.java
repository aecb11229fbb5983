/*
 * Queues uploads and runs at most maxUploading of them at once from a worker thread. add() wraps
 * an item in an Uploader marked PENDING and wakes the worker; run() starts pending uploaders while
 * fewer than the limit are UPLOADING and otherwise waits on the uploaders list, whose monitor
 * guards it. Each Uploader reports back here, and onStop removes it from the list, which frees a
 * slot and wakes the worker again.
 */
package com.dc.app.main.sns.dao.network.uploader;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UploaderManager implements Runnable , Uploader.UploaderListener {
	private static final String TAG = "UploaderManager.java";
	private final List<Uploader> uploaders = new ArrayList<>();
	private Thread thread;
	private boolean running;
	private OnUploadItemListener listener;
	private String qiniuToken;
	private long lastProgressTime = 0;

	private int maxUploading;

	private UploaderManager(int maxUploading) {
		this.maxUploading = maxUploading;
	}

	private int countUploading() {
		synchronized (uploaders) {
			int size = 0;
			for (Uploader u : uploaders) {
				if (UploadItem.STATUS.UPLOADING == u.item.status) {
					++size;
				}
			}
			return size;
		}
	}

	private Uploader findPendingUploader() {
		synchronized (uploaders) {
			for (Uploader u : uploaders) {
				if (u.item.status == UploadItem.STATUS.PENDING) return u;
			}

			return null;
		}
	}

	private Uploader findUploader(String tag) {
		synchronized (uploaders) {
			for (Uploader u : uploaders) {
				if (tag.equals(u.item.tag)) return u;
			}

			return null;
		}
	}

	/**
	 * Values below 1 are raised to 1, so create(0) or create(-3) gives a manager that runs one
	 * upload at a time.
	 */
	public static UploaderManager create(int maxUploading) {
		if (maxUploading <= 1) {
			maxUploading = 1;
		}
		return new UploaderManager(maxUploading);
	}

	/**
	 * The status is set to UPLOADING before start() so the next countUploading() already counts
	 * it; the listener hears an update here and again from onStart.
	 */
	private Uploader startNextUploader() {
		int count = countUploading();

		if (count >= maxUploading) {
			Log.d(TAG, "Max Uploading reached, tray again latter, current size:" + count);
			return null;
		}

		Uploader next = findPendingUploader();
		if (next != null) {
			next.item.status = UploadItem.STATUS.UPLOADING;

			if (listener != null) listener.onItemUpdate(next.item);

			next.start();
		}

		return next;
	}

	/**
	 * The current token is copied into the Uploader now, so a later setQiniuToken only affects
	 * items added after it.
	 */
	public void add(UploadItem item) {
		if(item == null) return;

		item.status = UploadItem.STATUS.PENDING;

		Uploader uploader = new Uploader(item, qiniuToken);
		uploader.setUploaderListener(this);

		if (listener != null) listener.onItemUpdate(item);

		synchronized (uploaders) {
			uploaders.add(uploader);
			uploaders.notifyAll();
		}
	}

	public UploadItem findItem(String tag) {
		synchronized (uploaders) {
			for(Uploader u : uploaders) {
				if(tag.equals(u.item.tag)) return u.item;
			}
		}

		return null;
	}

	public OnUploadItemListener getListener() {
		return listener;
	}

	public String getQiniuToken() {
		return qiniuToken;
	}

	@Override
	public void onError(Uploader item) {
		if (listener != null) {
            listener.onItemUploadError(item.item);
        }
	}

	@Override
	public void onProgress(Uploader p) {
		if (listener != null) {
			// lastProgressTime is shared by every uploader, so with two uploads running, an event
			// arriving within 500 ms of the other upload's event is dropped.
			long t = System.currentTimeMillis();

			//fire event only when 0.5 seconds passed.
			if (t - lastProgressTime > 500) {
                listener.onItemUpdate(p.item);
                lastProgressTime = t;
            }
		}
	}

	@Override
	public void onStart(Uploader item) {
		if (listener != null) listener.onItemUpdate(item.item);
	}

	@Override
	public void onStop(Uploader item) {
		Log.d(TAG, "onStop in UploaderManager, current size:" + uploaders.size() + ", removing uploader:" + item);
		if (listener != null) listener.onItemUpdate(item.item);

		synchronized (uploaders) {
			uploaders.remove(item);
			uploaders.notifyAll();
		}
	}

	@Override
	public void onSuccess(Uploader item) {
		if (listener != null) {
			listener.onItemUpdate(item.item);
			listener.onItemUploaded(item.item);
		}
	}

	/**
	 * When no uploader holds the tag, the item is only reset: a REMOTE item keeps its status, any
	 * other becomes LOCAL, and the listener gets one update.
	 */
	public void remove(UploadItem item) {
		if(item == null || item.tag == null) return;

		Uploader uploader = findUploader(item.tag);
		if (uploader != null) {
			uploader.stop(); //when uploader.stop() would fire an OnStop event.
		} else {
			if (item.status != UploadItem.STATUS.REMOTE) {
				item.status = UploadItem.STATUS.LOCAL;
			}

			if(listener != null ) listener.onItemUpdate(item);
		}
	}

	@Override
	public void run() {
		Uploader u;
		while (running) {
			if ((u = startNextUploader()) != null) {
				Log.d(TAG, "Item start uploading:" + u.item);
			} else {
				synchronized (uploaders) {
					try {
						// The condition is checked again while holding the lock that add, onStop
						// and stop notify under, so a wake-up sent after startNextUploader
						// returned null is not lost.
						if (running && (countUploading() >= maxUploading || findPendingUploader() == null)) {
							uploaders.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void setListener(OnUploadItemListener listener) {
		this.listener = listener;
	}

	public void setQiniuToken(String qiniuToken) {
		this.qiniuToken = qiniuToken;
	}

	public void start() {
		if (this.thread != null) return;

		running = true;

		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Running uploads are only asked to stop; the list is then cleared, so their later onStop
	 * calls find nothing to remove, and notifyAll frees run() from wait so join can return.
	 * Afterwards thread is null and start() may create a new one.
	 */
	public void stop() {
		running = false;

		synchronized (uploaders) {
			for (Uploader u : uploaders) {
				//only request a stop signal .
				if (!u.isStopped()) u.stop();
			}

			//notify all potential waiting threads
			uploaders.clear();
			uploaders.notifyAll();
		}

		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
	}

	public interface OnUploadItemListener {
		void onItemUpdate(UploadItem item);

		void onItemUploadError(UploadItem item);  //upload error.

		void onItemUploaded(UploadItem item);    //item uploaded.
	}

}
