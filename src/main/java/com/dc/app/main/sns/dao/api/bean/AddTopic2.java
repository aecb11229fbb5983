/*
 * Holds the fields for posting a topic: text, place, category, forum names and media. MideaDTO
 * describes one uploaded file; picture takes several, video one.
 */
package com.dc.app.main.sns.dao.api.bean;

import java.util.ArrayList;
import java.util.List;

public class AddTopic2 extends Request {

	public String title;
	public String comment;  //内容
	public String location;
	public double latitude;
	public double longitude;
	public String category;
	/**
	 * The lists start empty, not null, so callers can add to them directly.
	 */
	public List<MideaDTO> picture = new ArrayList<>();
	public MideaDTO video;
	public List<String> topicForums = new ArrayList<>();

	public static class MideaDTO{
		public String qiNiuUrl;
		public long size;
		/**
		 * These are boxed and may be null, though create always fills them from its int arguments.
		 */
		public Integer width;
		public Integer height;
		public Integer duration;

		public static MideaDTO create(String url, long size, int w, int h, int duration){
			MideaDTO dto = new MideaDTO();
			dto.qiNiuUrl = url;
			dto.size = size;
			dto.width = w;
			dto.height = h;
			dto.duration = duration;
			return dto;
		}
	}
}
