/*
 * Adapter for locally picked image paths plus a trailing add cell. While there are three or fewer
 * paths, one extra slot shows the add layout; with more than three, every slot shows an image. The
 * image and delete buttons carry their position in the tag and the add button carries -1, so the
 * shared click listener can tell an image tap from an add tap. Images load through the shared
 * image loader with memory and disk caching.
 */
package com.alleno.rental_android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.alleno.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LocalDrawImageListAdapter extends BaseAdapter {
	DisplayImageOptions options;
	Activity context;
	ArrayList<String> dataArray;
	ImageLoader loader;
	View.OnClickListener clickListener, deleteListener;
	
	public LocalDrawImageListAdapter(Activity context, ArrayList<String> dataArray, 
			View.OnClickListener clickListener, View.OnClickListener deleteListener) {
		this.context = context;
		this.dataArray = dataArray;
		this.loader = ImageLoaderHelper.getInstance(context);
		options = new DisplayImageOptions.Builder()
											.cacheInMemory(true)
											.cacheOnDisk(true)
											.build();
		
		this.clickListener = clickListener;
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		// For example, 2 paths give 3 cells with the last one being add, 3 give 4, and 4 give 4
		// with no add cell.
		return dataArray.size() > 3 ? dataArray.size() : dataArray.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not used; callers find an item through the position tags set in
		// getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Listeners are attached once per inflated view, so a recycled view keeps them, and only
		// the tags and visibility are rewritten on each bind.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.adapter_local_draw_image, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.delete = (Button) convertView.findViewById(R.id.delete);
			holder.add = (Button) convertView.findViewById(R.id.add);
            holder.content_layout = convertView.findViewById(R.id.content_layout);
            holder.add_layout = convertView.findViewById(R.id.add_layout);
            holder.image.setOnClickListener(clickListener);
            holder.add.setOnClickListener(clickListener);
			holder.delete.setOnClickListener(deleteListener);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		boolean haveContent = false;

		// This matches getCount: above three paths, every position maps to a path; otherwise only
		// the last position is the add cell.
		if (dataArray.size() > 3) {
			haveContent = true;
		} else if (position < dataArray.size()) {
			haveContent = true;
		}

		// -1 marks the add button so clickListener can tell it apart from an image position.
		holder.add.setTag(-1);
		
		if (haveContent) {
			holder.image.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.VISIBLE);
	        
	        ImageLoaderHelper.getInstance(context).displayImage(dataArray.get(position), holder.image, options);
	        // The position tags tell clickListener and deleteListener which path in dataArray was
	        // tapped.
	        holder.image.setTag(position);
			holder.delete.setTag(position);
			holder.content_layout.setVisibility(View.VISIBLE);
			holder.add_layout.setVisibility(View.GONE);
		} else {
			holder.content_layout.setVisibility(View.GONE);
			holder.add_layout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Caches the child views of one cell so recycled views skip findViewById.
	 */
	public static class ViewHolder {
		public View content_layout, add_layout;
		public ImageView image;
		public Button delete;
		public Button add;
		public View root;
	}
}
