package com.jalreto.bzi.objects;

/**
 * One comment of an article; rate is the number of stars, 1 to 5.
 */
public class ComentariiHolder {

	public String author;
	public String ctime;
	public int rate;
	public String comment;

	/**
	 * rate is stored as given. Nothing here keeps it within 1 to 5.
	 */
	public ComentariiHolder(String author, String ctime, int rate, String comment) {
		this.author = author;
		this.ctime = ctime;
		this.rate = rate;
		this.comment = comment;
	}
}
