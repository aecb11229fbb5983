/*
 * Holds the state of one file upload: a tag used to look it up, the local URI, the remote key once
 * known, byte counts, progress and a STATUS that the uploader classes change as the upload moves
 * on.
 */
package com.dc.app.main.sns.dao.network.uploader;

public class UploadItem {
	public enum STATUS {
		LOCAL , PENDING , UPLOADING , ERROR , REMOTE
	}

	public String tag;

	public STATUS status;

	public String remote;  //remote name
	public String local;  //local uri.

	public long size;
	public long current;

	public String msg;
	public String name;

	public double percent;

	@Override
	public String toString() {
		return "UploadItem{" +
				"tag='" + tag + '\'' +
				", status=" + status +
				", remote='" + remote + '\'' +
				", local='" + local + '\'' +
				", size=" + size +
				", current=" + current +
				", msg='" + msg + '\'' +
				", name='" + name + '\'' +
				", percent=" + percent +
				'}';
	}

	/**
	 * Leaves status null; UploaderManager.add sets it to PENDING when the item is queued.
	 */
	public static UploadItem create(String tag , String local, long size ) {
		UploadItem item = new UploadItem();
		item.tag = tag;
		item.local = local;
		item.size = size;
		return item;
	}

	public static UploadItem create(String tag ,  String remote, String local , STATUS statuts) {
		UploadItem item = new UploadItem();
		item.tag = tag;
		item.remote = remote;
		item.local = local;
		item.status = statuts;
		return item;
	}
}
