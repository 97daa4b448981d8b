package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.TitlesHolder;

import java.util.ArrayList;

/**
 * Adapter for the home list. A row whose id is 0 and whose photo is the marker string is a section
 * header (see Parser); every other row is an article with its picture loaded lazily.
 */
public class TitlesAdapter extends ArrayAdapter<TitlesHolder> {

	LayoutInflater inflater;
	ArrayList<TitlesHolder> list;
	Activity context;
	int layout;
	ImageLoader imageLoader;

	/**
	 * featuredCount is the number of the day's titles that follow the first header.
	 */
	public TitlesAdapter(Activity context, int layout, ArrayList<TitlesHolder> objects, int featuredCount) {
		super(context, layout, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = objects;
		this.context = context;
		this.layout = layout;
		// Each adapter has its own ImageLoader, so each has its own memory cache and loader
		// thread.
		imageLoader = new ImageLoader(context);
	}

	/**
	 * Afterwards this adapter's loader cannot be restarted.
	 */
	public void stopThreadLoader() {
		imageLoader.stopThread();
	}

	/**
	 * convertView is never reused. Every call inflates fresh views, so header and article rows
	 * never share one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TitlesHolder th = list.get(position);
		if (th.id == 0 && th.photo.compareTo("!@#$%^&*()_+") == 0) {
			convertView = inflater.inflate(R.layout.cell_news_titles, null);
			((TextView) convertView.findViewById(R.id.tv_title_tile_news)).setText(th.title);
			return convertView;
		}
		convertView = inflater.inflate(layout, null);
		((TextView) convertView.findViewById(R.id.title_name)).setText(th.title);
		((TextView) convertView.findViewById(R.id.title_hidden_id)).setText(th.id + "");
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_news);
		// The tag must be set before DisplayImage, since the loader shows a bitmap only while the
		// tag equals the url.
		image.setTag(th.photo);
		imageLoader.DisplayImage(th.photo, context, image, null, null);
		return convertView;
	}
}
