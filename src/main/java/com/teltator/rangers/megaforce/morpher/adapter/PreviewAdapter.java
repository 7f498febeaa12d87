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
 * RecyclerView adapter over preview path strings, one photo_item row each.
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {

	private Context context;
	private List<String> previews = new ArrayList<>();

	public PreviewAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return previews.size();
	}

	@Override
	public PreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createPreviewViewHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(PreviewViewHolder phoと, int i) {
		bindPreview(phoと, i);
	}

	public void bindPreview(PreviewViewHolder Aj, int i) {
		Glide.with(context).load(previews.get(i)).placeholder(R.drawable.app_image_default).into(Aj.image);
	}

	/**
	 * Copies pho into the adapter's own list and redraws every row, so later edits to pho show
	 * only after the next call.
	 */
	public void setPreviews(ArrayList<String> pho) {
		previews.clear();
		previews.addAll(pho);
		notifyDataSetChanged();
	}

	public PreviewViewHolder createPreviewViewHolder(ViewGroup viewGroup, int i) {
		// Passing the parent with attachToRoot false keeps photo_item's layout params and leaves
		// attaching to the RecyclerView.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photo_item, viewGroup, false);
		return new PreviewViewHolder(view);
	}

	public class PreviewViewHolder extends RecyclerView.ViewHolder {

		public ImageView image;

		public PreviewViewHolder(View view) {
			super(view);
			image = (ImageView) view.findViewById(R.id.img);
		}

	}

}
