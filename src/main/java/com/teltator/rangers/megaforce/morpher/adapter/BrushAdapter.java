/*
 * Shows a list of brush image paths in a RecyclerView, one row per path, and reports taps to a
 * single registered listener. RecyclerView calls onCreateViewHolder to inflate a row and
 * onBindViewHolder to fill it, and both hand off to the public createBrushViewHolder and
 * bindBrush. The path list is the caller's own list object, held by reference, so the caller must
 * notify the adapter after changing it.
 */
package com.teltator.rangers.megaforce.morpher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltator.rangers.megaforce.morpher.Activity.MagicActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for brush images given as path strings, passed on to the supplied ImageLoader
 * instance.
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.BrushViewHolder> {

	private List<String> paths = new ArrayList<>();
	private Context context;
	private OnItemClickListener listener;
	private ImageLoader imageLoader;

	public BrushAdapter(MagicActivity magicActivity, ArrayList<String> paths, ImageLoader imageLoader) {
		context = magicActivity;
		this.paths = paths;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getItemCount() {
		return paths.size();
	}

	@Override
	public BrushViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createBrushViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(BrushViewHolder brushViewHolder, int position) {
		bindBrush(brushViewHolder, position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears both the resource and the bitmap before the load starts, so a recycled row does not
	 * keep showing the previous brush while the new one loads. Any exception from the view or the
	 * loader goes to Logger.logException instead of ending the bind.
	 */
	public void bindBrush(BrushViewHolder brushViewHolder, int position) {
		String brush = paths.get(position);
		System.out.println("emoji_path......................" + brush);
		try {
			brushViewHolder.image.setImageResource(0);
			brushViewHolder.image.setImageBitmap(null);

			imageLoader.displayImage(paths.get(position), brushViewHolder.image);

		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	public BrushViewHolder createBrushViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_brush, viewGroup, false);
		return new BrushViewHolder(view);
	}

	public interface OnItemClickListener {
		void onItemClick(View viewImage, int position);
	}

	public class BrushViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView image;

		public BrushViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.iv_main_gallery);
			view.setTag(view);
			// The row and the image share this handler, so v is whichever of the two was tapped.
			view.setOnClickListener(this);
			image.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row is being
			// removed or is not yet laid out, and that value is passed on unchanged.
			if (listener != null)
				listener.onItemClick(v, getAdapterPosition());
		}
	}

}
