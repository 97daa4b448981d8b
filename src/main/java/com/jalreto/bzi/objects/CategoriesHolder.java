package com.jalreto.bzi.objects;

/**
 * One category of the server's list.
 */
public class CategoriesHolder {

	public int id;
	public String title;

	/**
	 * The id and title are stored as given. Neither is checked.
	 */
	public CategoriesHolder(int id, String title) {
		this.id = id;
		this.title = title;
	}
}
