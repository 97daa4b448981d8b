package com.jalreto.bzi.objects;

import java.util.ArrayList;

/**
 * A whole article as Actualitate shows it. A gallery is null when the article has none.
 */
public class ArticleHolder {

	public String cTime;
	public String category_title;
	public String title;
	public String content;
	public String comments;
	public ArrayList<Photo> photo_gallery;
	public ArrayList<Video> video_gallery;

	/**
	 * The lists are kept by reference, not copied, so the caller's later changes show through.
	 */
	public ArticleHolder(String cTime, String category_title, String title, String content, String comments,
			ArrayList<Photo> photo_gallery, ArrayList<Video> video_gallery) {
		this.cTime = cTime;
		this.category_title = category_title;
		this.title = title;
		this.content = content;
		this.comments = comments;
		this.photo_gallery = photo_gallery;
		this.video_gallery = video_gallery;
	}
}
