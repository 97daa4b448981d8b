/*
 * Places photo thumbnails into a TableLayout five per row, and tapping one opens GalleryClass at
 * that photo's list index. adapt walks the list and inflates a row and cell layout at column 0. It
 * then picks the ImageView for the current column, loads its thumb through incarcaImg, and adds
 * the row once column 4 is filled or the list ends. The loader field is static, so all instances
 * share it.
 */
package com.jalreto.bzi.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.jalreto.bzi.R;
import com.jalreto.bzi.objects.Photo;
import com.jalreto.bzi.ui.GalleryClass;

import java.util.ArrayList;

public class ImageAdapterTL {
	private Activity mContext;
	ArrayList<Photo> list;
	public static ImageLoader imageLoader=null;

	public ImageAdapterTL(Activity c, ArrayList<Photo> list) {
		mContext = c;
		this.list = list;
	}

	/**
	 * Stops the previous loader's thread before creating a new one for this image; the CENTER_CROP
	 * set here replaces the scale type adapt set just before the call.
	 */
	void incarcaImg(ImageView imageView, int i) {
		imageView.setScaleType(ScaleType.CENTER_CROP);
		imageView.setPadding(8,8,8,8);
		if (imageLoader!=null){
			imageLoader.stopThread();
		}
		imageLoader = new ImageLoader(mContext, false);
		imageView.setTag(list.get(i).thumb);
		imageLoader.DisplayImage(list.get(i).thumb, mContext, imageView,null,null);
	}
	public void stopThreadLoader(){
		imageLoader.stopThread();
	}


	int coloaneAux = 0;
	TableRow trAux;
	ImageView imageView;
	LinearLayout cell_table_row_cell;

	public void adapt(TableLayout table) {
		LayoutInflater inflater = mContext.getLayoutInflater();

		for (int i = 0; i < list.size(); i++) {
			if (coloaneAux == 0) {
				trAux = (TableRow) inflater.inflate(R.layout.cell_table_row, table,false);
				cell_table_row_cell = (LinearLayout) inflater.inflate(R.layout.cell_table_row_cell, trAux, false);
				imageView = (ImageView) cell_table_row_cell.findViewById(R.id.iv_table_1);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}


			if (coloaneAux == 1) {
				imageView = (ImageView) cell_table_row_cell.findViewById(R.id.iv_table_2);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}

			if (coloaneAux == 2) {
				imageView = (ImageView) cell_table_row_cell.findViewById(R.id.iv_table_3);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}
			if (coloaneAux == 3) {
				imageView = (ImageView) cell_table_row_cell.findViewById(R.id.iv_table_4);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}
			if (coloaneAux == 4) {
				imageView = (ImageView) cell_table_row_cell.findViewById(R.id.iv_table_5);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
			}

			incarcaImg(imageView, i);

			final int auxi = i;
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GalleryClass.class);
					intent.putExtra("lista", "Articol");
					intent.putExtra("index", auxi);
					mContext.startActivityForResult(intent, 0);
				}
			});

			// With 7 photos, items 0 to 4 fill a row that is added at i=4, and items 5 and 6 form
			// a row added at i=6 as the last item, with no thumbnail loaded into iv_table_3 to
			// iv_table_5. Resetting to -1 lets the increment below bring the column back to 0.
			if (coloaneAux == 4 || i == list.size()-1) {

				trAux.addView(cell_table_row_cell);

				table.addView(trAux);
				coloaneAux = -1;
			}
			coloaneAux++;
		}
	}
}
