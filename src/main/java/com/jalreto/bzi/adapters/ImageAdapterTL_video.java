/*
 * Places video thumbnails into a TableLayout in rows of up to five, and a tap on any thumbnail
 * starts GalleryClassVideo for a result with that video's list index. adapt inflates a fresh row
 * and cell layout whenever the column counter is 0 and fills the ImageView matching the column. It
 * commits the row to the table at the fifth column or at the final video. Since imageLoader is
 * static, it is shared by every instance of this class.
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
import com.jalreto.bzi.objects.Video;
import com.jalreto.bzi.ui.GalleryClassVideo;

import java.util.ArrayList;

public class ImageAdapterTL_video {
	private Activity mContext;
	ArrayList<Video> list;
	/**
	 * Each incarcaImg call replaces this, so stopThreadLoader stops only the most recently created
	 * loader.
	 */
	public static ImageLoader imageLoader=null;
	
	public ImageAdapterTL_video(Activity c, ArrayList<Video> list) {
		mContext = c;
		this.list = list;
	}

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

		// coloaneAux, trAux and cell_table_row_cell are fields, so the row in progress carries
		// over from one iteration to the next.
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

			final int auxi= i;

			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, GalleryClassVideo.class);
					intent.putExtra("lista", "Articol");
					intent.putExtra("index", auxi);
					mContext.startActivityForResult(intent, 0);
				}
			});

			// For 12 videos, rows are added at i=4, i=9 and i=11, and the last row holds two
			// thumbnails.
			if (coloaneAux == 4 ||i == list.size()-1) {   

				trAux.addView(cell_table_row_cell);

				table.addView(trAux);   
				coloaneAux = -1;
			}
			coloaneAux++; 
		}
	}
}
