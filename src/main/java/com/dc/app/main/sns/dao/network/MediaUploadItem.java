/*
 * Holds one media upload: its address, name, local path, tag and a status that goes from normal
 * through waiting and uploading to uploaded.
 */
package com.dc.app.main.sns.dao.network;

import com.dc.app.main.sns.dao.network.uploader.UploadItem;

public class MediaUploadItem {

	/**
	 * Consecutive offsets from I_STATUS_NORMAL: 0, 1, 2, 3.
	 */
	public static final int I_STATUS_NORMAL = 0;
	public static final int I_STATUS_UPLOAD_WAITING = I_STATUS_NORMAL + 1;
	public static final int I_STATUS_UPLOADING = I_STATUS_NORMAL + 2;
	public static final int I_STATUS_UPLOADED = I_STATUS_NORMAL + 3;

	public int iStatus = I_STATUS_NORMAL;
	public String url;
	public String name;
	public UploadItem media;
	public String local;
	public String tag;
}
