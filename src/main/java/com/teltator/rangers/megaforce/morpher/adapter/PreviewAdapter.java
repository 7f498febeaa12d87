/*
 * Displays preview images from path strings in a RecyclerView using the photo_item layout. Glide
 * loads each image and shows a default drawable while it loads. The adapter owns its list, fills
 * it only in setPreviews and offers no click callbacks.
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

public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

	private Context context;
	/**
	 * Changed only in setPreviews, so the item count is zero before the first call.
	 */
	private List<String> previews = new ArrayList<>();

	public PreviewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return previews.size();
	}

	@Override
	public PreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createPreviewViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(PreviewViewHolder holder, int position) {
		bindPreview(holder, position);
	}

	public void bindPreview(PreviewViewHolder holder, int position) {
		// Glide cancels the request previously tied to this ImageView, so fast scrolling cannot
		// leave a row with a late image from its old position.
		Glide.with(context).load(previews.get(position)).placeholder(R.drawable.app_image_default).into(holder.image);
	}

	/**
	 * Copies paths into the adapter's own list and redraws every row, so later edits to paths show
	 * only after the next call.
	 */
	public void setPreviews(ArrayList<String> paths) {
		previews.clear();
		previews.addAll(paths);
		notifyDataSetChanged();
	}

	public PreviewViewHolder createPreviewViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false);
		return new PreviewViewHolder(view);
	}

	public class PreviewViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;

		public PreviewViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.img);
		}

	}

}
