/*
 * Shows thumbnails from path strings in a RecyclerView through the photo_item layout. Glide loads
 * each image behind a default placeholder. The adapter keeps its own list, filled only by
 * setThumbnails, and attaches no click handling to rows.
 */
package com.teltator.rangers.megaforce.morpher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltator.rangers.megaforce.morpher.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

	private Context context;
	/**
	 * This list is owned by the adapter and stays empty until setThumbnails runs. Its size is the
	 * item count.
	 */
	private List<String> thumbnails = new ArrayList<>();

	public ThumbnailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return thumbnails.size();
	}

	@Override
	public ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createThumbnailViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
		bindThumbnail(holder, position);
	}

	public void bindThumbnail(ThumbnailViewHolder holder, int position) {
		// Glide ties one request to each ImageView and cancels the old one on rebind, so a
		// recycled row cannot end up with the thumbnail of its previous position.
		Glide.with(context).load(thumbnails.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
	}

	/**
	 * Copies paths into the adapter's own list and redraws every row, so later edits to paths stay
	 * hidden until the next call.
	 */
	public void setThumbnails(ArrayList<String> paths) {
		thumbnails.clear();
		thumbnails.addAll(paths);
		notifyDataSetChanged();
	}

	public ThumbnailViewHolder createThumbnailViewHolder(ViewGroup viewGroup, int viewType) {
		// Not attached on inflate, since RecyclerView adds the row itself. The parent is passed
		// only so the row's layout parameters are read.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false);
		return new ThumbnailViewHolder(view);
	}

	public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;

		public ThumbnailViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.img);
		}

	}

}
