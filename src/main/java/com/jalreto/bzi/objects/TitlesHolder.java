package com.jalreto.bzi.objects;

/**
 * One row of the home list: an article, or a section header (id 0 and the marker in photo).
 */
public class TitlesHolder {

	public int id;
	public String title;
	/**
	 * For a section header this holds the header marker, not a picture address.
	 */
	public String photo;
	public String views;

	public TitlesHolder(int id, String title, String photo, String views) {
		this.id = id;
		this.title = title;
		this.photo = photo;
		this.views = views;
	}
}
