/*
 * Turns replies from the Request service methods into the app's holder objects, or sends form data
 * and files through Request and checks the reply. Each public method first calls isOnline. When
 * offline, it either throws an Exception with message "NOINT" or shows the internet-error dialog
 * and returns a fallback value. When online, it parses the reply, throws a plain Exception if
 * "error" equals 1, and otherwise reads "item". Parsed rows are appended to lists the caller
 * passes in, and the static fields below are scratch state that every call overwrites.
 */
package com.jalreto.bzi.JSON;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.ArticleHolder;
import com.jalreto.bzi.objects.ArticleHolder2;
import com.jalreto.bzi.objects.CategoriesHolder;
import com.jalreto.bzi.objects.ComentariiHolder;
import com.jalreto.bzi.objects.ErrorDialog;
import com.jalreto.bzi.objects.FacebookFeetHolder;
import com.jalreto.bzi.objects.Photo;
import com.jalreto.bzi.objects.TitlesHolder;
import com.jalreto.bzi.objects.Video;
import com.jalreto.bzi.service.Request;
import com.jalreto.bzi.ui.Articole;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser {
	
	/**
	 * Scratch slots shared by all methods; each call replaces them, so their contents only mean
	 * something inside the call that set them.
	 */
	static JSONObject object, auxobject;
	static JSONArray items; 
	static JSONObject temp;
	/**
	 * Galleries of the article last parsed by getArticleById; each is null when that reply had no
	 * such array.
	 */
	public static ArrayList<Photo> auxphotoholder;
	public static ArrayList<Video> auxvideoholder;
	static String auxName;
	
	/**
	 * An active network that is connected or still connecting counts as online; no active network,
	 * or any exception, gives false.
	 */
	public static boolean isOnline(Activity activity) {
	    boolean online = false;
		try {
	        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	        if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	            online = true;
	    }
	    catch (Exception e) { online = false; }
	    return online;
	}

	/**
	 * Parses JsonP, a reply the caller already fetched, and appends one CategoriesHolder per
	 * "item" element. Offline it shows the dialog, leaves categ unchanged and still returns true.
	 */
	public static boolean getCategories(Activity activity, ArrayList<CategoriesHolder> categ, String JsonP) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(JsonP);
			// Only the value 1 counts as an error; a missing "error" key makes getInt throw a
			// JSONException instead.
			if(object.getInt("error") == 1) throw new Exception();
			items  = object.getJSONArray("item");
			for(int i = 0 ; i < items.length() ; i++){
				temp = items.getJSONObject(i);
				categ.add(new CategoriesHolder(temp.getInt("id"), temp.getString("title")));
			}
			return true;
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return true;
		}
	}
	
	/**
	 * Builds two sections in titles: a "TITLURILE ZILEI" header, the featured rows, an ultima_ora
	 * header, then the latest rows. Headers have id 0 and the marker string as photo. Returns the
	 * featured count, e.g. 3 featured and 5 latest give 10 entries, a return of 3 and the second
	 * header at index 4. Offline it returns 0.
	 */
	public static int getFeaturedArticlesAndGetLatestArticles(Activity activity, ArrayList<TitlesHolder> titles) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.getFeaturedArticles(activity));
			if(object.getInt("error") == 1) throw new Exception();
			else{
				items  = object.getJSONArray("item");
				titles.add(new TitlesHolder(0, "TITLURILE ZILEI", "!@#$%^&*()_+", ""));
				for(int i = 0 ; i < items.length() ; i++){
					temp = items.getJSONObject(i);
					titles.add(new TitlesHolder(temp.getInt("id"), (temp.getString("title")).trim(), 
							                                              temp.getString("photo"), temp.getString("views")));
				}
				int aux = items.length();
				
				object = new JSONObject(Request.getLatestArticles(activity));
				// This header is appended before the error check, so an error in the latest reply
				// leaves titles holding the featured section plus this header.
				titles.add(new TitlesHolder(0, activity.getString(R.string.ultima_ora), "!@#$%^&*()_+", ""));
				if(object.getInt("error") == 1) throw new Exception();
				else {
					items  = object.getJSONArray("item");
					for(int i = 0 ; i < items.length() ; i++){
						temp = items.getJSONObject(i);
						titles.add(new TitlesHolder(temp.getInt("id"), (temp.getString("title")).trim(), 
								                                              temp.getString("photo"), temp.getString("views")));
					}
					return aux;
				}
			}
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return 0;
		}
	}
	
	/**
	 * Returns one article with its comments trimmed. A missing or non-array gallery key makes
	 * getJSONArray throw; that is caught and becomes a null list. Both lists are also kept in the
	 * static gallery fields. Offline it throws "NOINT".
	 */
	public static ArticleHolder getArticleById(Activity activity, String id) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.getArticleById(activity, id));
			if(object.getInt("error") == 1) throw new Exception();
			else {
				object = object.getJSONObject("item");
				Log.e("object", object.toString());
				auxphotoholder = new ArrayList<Photo>();
				try {
					 items  = object.getJSONArray("photo_gallery");
				} catch (Exception ex) { items = null;}
				
				if(items != null){
					for(int i = 0 ; i < items.length() ; i++){
						temp = items.getJSONObject(i);
						auxphotoholder.add(new Photo(temp.getString("thumb").trim(), temp.getString("large").trim()));
					}
				} else auxphotoholder = null;
				try {
					items  = object.getJSONArray("video_gallery");
				} catch (Exception ex) { items = null;}

				if(items != null){
					auxvideoholder = new ArrayList<Video>();
					for(int i = 0 ; i < items.length() ; i++){
						temp = items.getJSONObject(i);
						auxvideoholder.add(new Video(temp.getString("thumb").trim(), temp.getString("video").trim()));
					}
				} else auxvideoholder = null;
				
				return new ArticleHolder(object.getString("ctime"), object.getString("category_title"), object.getString("title"), 
						                                  object.getString("content"), object.getString("comments").trim(), 
						                                  auxphotoholder, auxvideoholder);
			}
		}
		else throw new Exception("NOINT");
	}
	
	/**
	 * Appends one ArticleHolder2 per "item" element without clearing articles first, so repeated
	 * calls accumulate rows; offline it throws "NOINT".
	 */
	public static boolean getArticlesByCategoryId(Activity activity, ArrayList<ArticleHolder2> articles, String id) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.getArticlesByCategoryId(activity, id));
			if(object.getInt("error") == 1) throw new Exception();
			else {
				items  = object.getJSONArray("item");
				for(int i = 0 ; i < items.length() ; i++){
					temp = items.getJSONObject(i);
					articles.add(new ArticleHolder2(temp.getInt("id"), (temp.getString("title")).trim(), 
							                                                temp.getString("photo"), temp.getString("content")));
				}
				return true;
			}
		}
		else throw new Exception("NOINT");
	}
	  
	/**
	 * Author names longer than 10 characters are cut to their first 10 plus "...", e.g.
	 * "abcdefghijkl" becomes "abcdefghij...". Offline it shows the dialog and returns false.
	 */
	public static boolean getComments(Activity activity, ArrayList<ComentariiHolder> comments, String id) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.getComments(activity, id));
			if(object.getInt("error") == 1){
				throw new Exception();
			}
			else {
				items  = object.getJSONArray("item");
				for(int i = 0 ; i < items.length() ; i++){
					temp = items.getJSONObject(i);
					auxName = temp.getString("name").trim();
					if(auxName.length() > 10) auxName = auxName.substring(0, 10)+"...";
					comments.add(new ComentariiHolder(auxName, temp.getString("ctime").trim(), 
							                                                temp.getInt("rate"), temp.getString("comment")));
				}
				return true;
			}
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return false;
		}
	}
	
	public static boolean addCommentToArticle(Activity activity, String article_id, String name,
			                                  String email, String rate, String comment) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.addCommentToArticle(activity, article_id, name, email, rate, comment));
			if(object.getInt("error") == 1) throw new Exception();
			return true;
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return false;
		}
	}
	
	/**
	 * Loads one page while keeping a single marker row (id 0, marker string in each text field) at
	 * the end as long as pages remain. It compares against the static Articole.pageNumber, not the
	 * page argument, so both must match. With total_pages 3: page 1 appends rows and a marker;
	 * page 2 swaps the old marker for rows and a new marker; page 3 removes the marker and adds
	 * rows only.
	 */
	public static boolean search(Activity activity, ArrayList<ArticleHolder2> articles, String term, String page) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.search(activity, term, page));
			if(object.getInt("error") == 1) throw new Exception();
			else {
				object = object.getJSONObject("item"); 
				int total_pages = object.getInt("total_pages");
				items  = object.getJSONArray("results");
				// From page 2 onward, the last entry is assumed to be the previous page's marker,
				// so the list must not change between pages.
				if(Articole.pageNumber > 1)  
					articles.remove(articles.size()-1);
				for(int i = 0 ; i < items.length() ; i++){
					temp = items.getJSONObject(i);
					articles.add(new ArticleHolder2(temp.getInt("id"), (temp.getString("title")).trim(), 
                            temp.getString("photo"), temp.getString("content")));
				}
				if(total_pages > Articole.pageNumber)
					articles.add(new ArticleHolder2(0, "!@#$%^&*()_+", "!@#$%^&*()_+", "!@#$%^&*()_+"));
				return true;
			}
		}
		else throw new Exception("NOINT");
	}
	
	public static String getPDF(Activity activity) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.getPDF(activity));
			if(object.getInt("error") == 1) throw new Exception();
			else{
				object = object.getJSONObject("item");
				return object.getString("file");
			}
		}
		else throw new Exception("NOINT");
	}
	
	/**
	 * Offline it returns null after the dialog, so callers must check for null.
	 */
	public static FacebookFeetHolder shareOnNetwork(Activity activity, String article_id) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.shareOnNetwork(activity, article_id));
			if(object.getInt("error") == 1) throw new Exception();
			else {
				temp = object.getJSONObject("item");
				return new FacebookFeetHolder(temp.getInt("id"), temp.getString("ctime").trim(), 
						                               temp.getString("title").trim(), temp.getString("photo"), 
						                               temp.getString("content"), temp.getString("url"));
			}
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return null;
		}
	}
	
	/**
	 * Returns true when the reply's error flag is not 1, and false after the dialog when offline.
	 */
	public static boolean contact(Activity activity, String full_name, String email, String phone, String message) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.contact(activity, full_name, email, phone, message));
			if(object.getInt("error") == 1) throw new Exception();
			else return true;
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return false;
		}
	}
	
	public static boolean createTextShout(Activity activity, String full_name, String email, 
			                                               String phone, String message) throws Exception{
		if(isOnline(activity) == true){
			object = new JSONObject(Request.createTextShout(activity, full_name, email, phone, message));
			if(object.getInt("error") == 1) throw new Exception();
			else return true;
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return false;
		}
	}
	
	/**
	 * No reply is read here, so true only means Request.createAudioShout returned without
	 * throwing.
	 */
	public static boolean createAudioShout(Activity activity, File audioFile, String full_name, String email, 
			String phone, String message) throws Exception{
		if(isOnline(activity) == true){
			Request.createAudioShout(activity, audioFile, full_name, email, phone, message);
			return true;
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return false;
		}
	}
	
	public static boolean createPhotoShout(Activity activity, File photoFile, String full_name, String email, 
			String phone, String message) throws Exception{
		if(isOnline(activity) == true){
			Request.createPhotoShout(activity, photoFile, full_name, email, phone, message);
			return true;
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return false;
		}
	}
	
	public static boolean createVideoShout(Activity activity, File videoFile, String full_name, String email, 
			String phone, String message) throws Exception{
		if(isOnline(activity) == true){
			Request.createVideoShout(activity, videoFile, full_name, email, phone, message);
			return true;
		}
		else {
			(new ErrorDialog(activity)).showInternetError();
			return false;
		}
	}

}
