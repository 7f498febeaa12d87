/*
 * Lists slide images by path in a RecyclerView, one photo_item row each. Glide fills each image,
 * and a default drawable shows until it arrives. Slides are set through setSlides into the
 * adapter's own list. Nothing is shown before that call, and rows do not react to taps.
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

public class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.SlideshowViewHolder> {

	private Context context;
	/**
	 * Starts empty, and getItemCount reads its size, so RecyclerView shows no rows until setSlides
	 * fills it.
	 */
	private List<String> slides = new ArrayList<>();

	public SlideshowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return slides.size();
	}

	@Override
	public SlideshowViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createSlideViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(SlideshowViewHolder holder, int position) {
		bindSlide(holder, position);
	}

	public void bindSlide(SlideshowViewHolder holder, int position) {
		// Loading into the holder's ImageView replaces any pending Glide request on it, so a
		// reused row settles on the current slide's image.
		Glide.with(context).load(slides.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
	}

	/**
	 * Copies paths into the adapter's own list and redraws every row, so later edits to paths show
	 * only after the next call.
	 */
	public void setSlides(ArrayList<String> paths) {
		slides.clear();
		slides.addAll(paths);
		notifyDataSetChanged();
	}

	public SlideshowViewHolder createSlideViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false);
		return new SlideshowViewHolder(view);
	}

	public class SlideshowViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;

		public SlideshowViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.img);
		}

	}

}
