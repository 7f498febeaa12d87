/*
 * Shows image paths in a RecyclerView, one photo_item row per path. Glide loads each image and
 * shows a default image until the load finishes. The adapter starts empty and gets its contents
 * only from setPhotos, and rows have no click handling.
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

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

	private Context context;
	private List<String> photos = new ArrayList<>();

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	@Override
	public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createPhotoViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(GalleryViewHolder holder, int position) {
		bindPhoto(holder, position);
	}

	public void bindPhoto(GalleryViewHolder holder, int position) {
		// Glide cancels any earlier request on the same ImageView, so a recycled row does not
		// later flip to the image of the path it showed before.
		Glide.with(context).load(photos.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
	}

	/**
	 * Copies paths into the adapter's own list and redraws every row, so later changes to paths show
	 * only after the next call.
	 */
	public void setPhotos(ArrayList<String> paths) {
		photos.clear();
		photos.addAll(paths);
		notifyDataSetChanged();
	}

	/**
	 * Inflated against the parent without attaching, so the row's own layout parameters are kept
	 * and RecyclerView adds the row itself.
	 */
	public GalleryViewHolder createPhotoViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false);
		return new GalleryViewHolder(view);
	}

	public class GalleryViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;

		public GalleryViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.img);
		}

	}

}
