package com.jalreto.bzi.objects;

/**
 * One row of a category or search list.
 */
public class ArticleHolder2 {

	public int id;
	public String title;
	public String photo;
	public String content;

	/**
	 * All four values are stored as given. Nothing is checked.
	 */
	public ArticleHolder2(int id, String title, String photo, String content) {
		this.id = id;
		this.title = title;
		this.photo = photo;
		this.content = content;
	}
}
