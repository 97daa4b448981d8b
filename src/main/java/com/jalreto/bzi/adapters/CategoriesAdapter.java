/*
 * Binds each CategoriesHolder to a category cell that shows its title and keeps its id in a hidden
 * text view. Inflated cells are reused through a ViewHolder stored as the view's tag.
 */
package com.jalreto.bzi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.CategoriesHolder;
import com.jalreto.bzi.ui.Categorii;

import java.util.ArrayList;

public class CategoriesAdapter extends ArrayAdapter<CategoriesHolder>{

	
	LayoutInflater inflater;
	ArrayList<CategoriesHolder> list;
	CategoriesHolder ch; 
	Categorii context;
	View auxv, view;
	final int kCategoryColor1 = 0xff20319b;
	final int kCategoryColor2 = 0xff209b4b;
	public static final int kCategoryColor0 = 0xffdd312a;
	final int kCategoryColor3 = 0xffdd7a2a;
	final int kCategoryColor4 = 0xff00bac6;
	int currentX, currentY;
	TextView txt_view;
	
	public CategoriesAdapter(Categorii context, int textViewResourceId, ArrayList<CategoriesHolder> objects) {
		super(context, textViewResourceId, objects);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = objects;
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled convertView already carries its ViewHolder tag, so only new cells are
		// inflated and looked up.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.cell_categorii, null);
			holder = new ViewHolder();
			holder.categorie = (TextView) convertView.findViewById(R.id.category_name);
			holder.id_hidden = (TextView) convertView.findViewById(R.id.category_id);
			convertView.setTag(holder);
		} else { holder = (ViewHolder)convertView.getTag(); }
		ch = list.get(position);
		holder.categorie.setText(ch.title);
		holder.id_hidden.setText(ch.id+"");
		convertView.setTag(holder);
		return convertView;
	}
	
	/**
	 * Cycles five colours by position modulo 5, e.g. position 7 gives kCategoryColor2. A negative
	 * position yields a negative remainder in Java, which falls to the default, kCategoryColor0.
	 */
	int calculateColor(int position){ 
		switch(position%5){
			case 0: return kCategoryColor0; 
			case 1: return kCategoryColor1; 
			case 2: return kCategoryColor2; 
			case 3: return kCategoryColor3; 
			case 4: return kCategoryColor4; 
			default: return kCategoryColor0;
		}
	}
	
	public class ViewHolder {
		public TextView categorie;
		public TextView id_hidden;
	}
	
}
