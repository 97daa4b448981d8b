package com.jalreto.bzi.objects;

/**
 * A picture of a photo gallery: the thumbnail's and the large picture's addresses.
 */
public class Photo {

	public String thumb;
	public String large;

	/**
	 * Both addresses are stored as given. Nothing checks that either is set.
	 */
	public Photo(String thumb, String large) {
		this.thumb = thumb;
		this.large = large;
	}
}
