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

/**
 * RecyclerView adapter over slide path strings, each shown in a photo_item row.
 */
public class SlideshowAdapter extends RecyclerView.Adapter<SlideshowAdapter.SlideshowViewHolder> {

	private Context context;
	private List<String> slides = new ArrayList<>();

	public SlideshowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return slides.size();
	}

	@Override
	public SlideshowViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createSlideViewHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(SlideshowViewHolder PhotoAdapter, int i) {
		bindSlide(PhotoAdapter, i);
	}

	public void bindSlide(SlideshowViewHolder Aj, int i) {
		Glide.with(context).load(slides.get(i)).placeholder(R.drawable.app_image_default).into(Aj.image);
	}

	/**
	 * Copies pho into the adapter's own list and redraws every row, so later edits to pho show
	 * only after the next call.
	 */
	public void setSlides(ArrayList<String> pho) {
		slides.clear();
		slides.addAll(pho);
		notifyDataSetChanged();
	}

	public SlideshowViewHolder createSlideViewHolder(ViewGroup viewGroup, int i) {
		// Passing the parent with attachToRoot false keeps photo_item's layout params and leaves
		// attaching to the RecyclerView.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false);
		return new SlideshowViewHolder(view);
	}

	public class SlideshowViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;

		public SlideshowViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.img);
		}

	}

}
