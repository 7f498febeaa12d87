/*
 * Lists AppInfo entries as a title with a square thumbnail sized to fit four across the screen.
 * Taps on the row, title or thumbnail go to one registered listener. The list passed in is held by
 * reference, so the caller must notify this adapter after changing it. bindApp chooses between the
 * regular and the default thumbnail and hands the choice to Glide.
 */
package com.teltator.rangers.megaforce.morpher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltator.rangers.megaforce.morpher.Idea.AppInfo;
import com.teltator.rangers.megaforce.morpher.R;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {

	private List<AppInfo> apps;
	private Context context;
	private OnItemClickListener listener;

	public MoreAppsAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public MoreAppsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createAppViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(MoreAppsViewHolder holder, int position) {
		bindApp(holder, position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * An empty thumbnail string falls back to getDefaultThumbnail. A null one makes equals throw,
	 * and the catch prints the exception and loads getThumbnail() into the view.
	 */
	public void bindApp(MoreAppsViewHolder holder, int position) {
		AppInfo app = apps.get(position);
		holder.title.setText(app.getTitle());

		String thumbnail = app.getThumbnail();
		try {
			if (thumbnail.equals("")) {
				Glide.with(context).load(app.getDefaultThumbnail()).into(holder.thumbnail);
			} else {
				Glide.with(context).load(app.getThumbnail()).into(holder.thumbnail);
			}
		} catch (Exception e) {
			System.out.println("" + e.toString());
			Glide.with(context).load(app.getThumbnail()).into(holder.thumbnail);
		}
	}

	public MoreAppsViewHolder createAppViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_moreapps, viewGroup, false);
		return new MoreAppsViewHolder(view);
	}

	public interface OnItemClickListener {
		void onItemClick(View viewImage, int position);
	}

	public class MoreAppsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView thumbnail;
		public TextView title;

		private final int size;

		public MoreAppsViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.title);
			thumbnail = view.findViewById(R.id.thumbnail);
			// The size is computed once per new holder, from the screen width at that moment.
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			// square thumbnail, four per row with padding around them
			size = (displaymetrics.widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 4)) / 4;
			// Worked example: on a 1080-pixel-wide screen with an inline_padding of 16 px, (1080 -
			// 64) / 4 = 254 px per side. Only the thumbnail is resized, and the title keeps its
			// layout size.
			android.view.ViewGroup.LayoutParams layoutparams = thumbnail.getLayoutParams();
			layoutparams.height = size;
			layoutparams.width = size;
			thumbnail.setLayoutParams(layoutparams);
			view.setTag(view);
			view.setOnClickListener(this);
			title.setOnClickListener(this);
			thumbnail.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// The position may be NO_POSITION (-1) during removal and is forwarded unchanged.
			if (listener != null)
				listener.onItemClick(v, getAdapterPosition());
		}
	}

}
