package com.jalreto.bzi.objects;

/**
 * A clip of a video gallery: the thumbnail's and the video file's addresses.
 */
public class Video {

	public String thumb;
	public String video;

	/**
	 * The thumbnail's address comes first, then the video file's.
	 */
	public Video(String thumb, String video) {
		this.thumb = thumb;
		this.video = video;
	}
}
