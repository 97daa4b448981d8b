/*
 * Every text call goes through post, which returns the reply body as a string. The three media
 * shouts go through upload instead, which passes the file and form fields to HttpMultipartPost and
 * returns nothing. The manifest settings are read again on each call. Any failure, from a missing
 * setting to a network error, reaches the caller as an exception.
 */
package com.jalreto.bzi.service;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalreto.bzi.utils.HttpMultipartPost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Talks to the news server. The server's address and the API key are the manifest's meta-data
 * "server" and "api_key". Every call posts its form fields with the key to server + action and
 * returns the reply's body, which Parser reads.
 */
public class Request {

	/**
	 * Reads the application's meta-data bundle on every call, so this class keeps no copy of the
	 * address or the key.
	 */
	static Bundle settings(Activity activity) throws Exception {
		return activity.getPackageManager()
				.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
	}

	/**
	 * fields holds names and values in turn.
	 */
	static String post(Activity activity, String action, String... fields) throws Exception {
		// Example: getArticleById(activity, "101") posts api_key and id=101 to the server value
		// with get_article appended. The action is appended with no separator, so the server value
		// has to end with one.
		Bundle settings = settings(activity);
		HttpPost httpPost = new HttpPost(settings.getString("server") + action);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("api_key", settings.getString("api_key")));
		// Reads fields two at a time, as a name and then its value; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < fields.length; i += 2)
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		// Names and values are URL-encoded as UTF-8, so Romanian diacritics in comments and
		// messages reach the server intact.
		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		// A new DefaultHttpClient is built for each request, and the reply body is decoded as
		// UTF-8 without any check of the status code.
		HttpResponse response = new DefaultHttpClient().execute(httpPost);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	static void upload(Activity activity, String action, File file, String full_name, String email,
			String phone, String message) throws Exception {
		Bundle settings = settings(activity);
		// No result comes back here; the outcome is left to HttpMultipartPost, whose static
		// RASPUNS IncarcaAudio reads when its upload form returns.
		new HttpMultipartPost(activity, file.getPath(), settings.getString("server") + action,
				settings.getString("api_key"), full_name, email, phone, message).execute();
	}

	public static String getCategories(Activity activity) throws Exception {
		return post(activity, "get_categories");
	}

	public static String getFeaturedArticles(Activity activity) throws Exception {
		return post(activity, "get_featured_articles");
	}

	public static String getLatestArticles(Activity activity) throws Exception {
		return post(activity, "get_latest_articles");
	}

	public static String getArticleById(Activity activity, String id) throws Exception {
		return post(activity, "get_article", "id", id);
	}

	public static String getArticlesByCategoryId(Activity activity, String id) throws Exception {
		return post(activity, "get_articles_by_category", "id", id);
	}

	public static String getComments(Activity activity, String id) throws Exception {
		return post(activity, "get_comments", "id", id);
	}

	public static String addCommentToArticle(Activity activity, String article_id, String name, String email,
			String rate, String comment) throws Exception {
		// Sends the same field names whatever the values; rate travels as text and is not checked
		// here.
		return post(activity, "add_comment", "article_id", article_id, "name", name, "email", email, "rate", rate,
				"comment", comment);
	}

	public static String search(Activity activity, String term, String page) throws Exception {
		return post(activity, "search", "term", term, "page", page);
	}

	public static String getPDF(Activity activity) throws Exception {
		return post(activity, "get_pdf");
	}

	public static String shareOnNetwork(Activity activity, String article_id) throws Exception {
		return post(activity, "share", "article_id", article_id);
	}

	public static String contact(Activity activity, String full_name, String email, String phone, String message)
			throws Exception {
		return post(activity, "contact", "full_name", full_name, "email", email, "phone", phone, "message", message);
	}

	public static String createTextShout(Activity activity, String full_name, String email, String phone,
			String message) throws Exception {
		return post(activity, "create_text_shout", "full_name", full_name, "email", email, "phone", phone,
				"message", message);
	}

	/**
	 * The three media shouts differ only in their action name; HttpMultipartPost is given the
	 * file's path rather than its contents.
	 */
	public static void createPhotoShout(Activity activity, File photoFile, String full_name, String email,
			String phone, String message) throws Exception {
		upload(activity, "create_photo_shout", photoFile, full_name, email, phone, message);
	}

	public static void createAudioShout(Activity activity, File audioFile, String full_name, String email,
			String phone, String message) throws Exception {
		upload(activity, "create_audio_shout", audioFile, full_name, email, phone, message);
	}

	public static void createVideoShout(Activity activity, File videoFile, String full_name, String email,
			String phone, String message) throws Exception {
		upload(activity, "create_video_shout", videoFile, full_name, email, phone, message);
	}
}
