package com.jalreto.bzi.objects;

/**
 * What the server gives to share an article on the feed.
 */
public class FacebookFeetHolder {

	public int id;
	public String ctime;
	public String title;
	public String photo;
	public String content;
	public String url;

	/**
	 * Five of the six parameters are Strings. Callers must keep the order ctime, title, photo,
	 * content, url, since swaps compile silently.
	 */
	public FacebookFeetHolder(int id, String ctime, String title, String photo, String content, String url) {
		this.id = id;
		this.ctime = ctime;
		this.title = title;
		this.photo = photo;
		this.content = content;
		this.url = url;
	}
}
