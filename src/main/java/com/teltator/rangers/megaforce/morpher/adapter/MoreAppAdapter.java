/*
 * Lists AppInfo entries with a title and a thumbnail in a RecyclerView. Taps on the row, title or
 * thumbnail go to one registered listener. The list given to the constructor is kept by reference.
 * bindApp chooses between the entry's thumbnail and its default thumbnail and loads the chosen one
 * through Glide.
 */
package com.teltator.rangers.megaforce.morpher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltator.rangers.megaforce.morpher.Idea.AppInfo;
import com.teltator.rangers.megaforce.morpher.R;

import java.util.List;

public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MoreAppViewHolder> {

	private List<AppInfo> apps;
	private Context context;
	private OnItemClickListener listener;

	public MoreAppAdapter(Context context, List<AppInfo> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	@Override
	public MoreAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createAppViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(MoreAppViewHolder holder, int position) {
		bindApp(holder, position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * An empty thumbnail string selects getDefaultThumbnail. A null thumbnail makes equals throw,
	 * and the catch prints the exception and then loads getThumbnail() into the view.
	 */
	public void bindApp(MoreAppViewHolder holder, int position) {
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

	public MoreAppViewHolder createAppViewHolder(ViewGroup viewGroup, int viewType) {
		// The holder looks up title and thumbnail by id in item_fmoreapp and registers clicks on
		// both, so the layout must contain them.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_fmoreapp, viewGroup, false);
		return new MoreAppViewHolder(view);
	}

	public interface OnItemClickListener {
		void onItemClick(View viewImage, int position);
	}

	public class MoreAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView thumbnail;
		public TextView title;

		public MoreAppViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.title);
			thumbnail = view.findViewById(R.id.thumbnail);
			view.setTag(view);
			view.setOnClickListener(this);
			title.setOnClickListener(this);
			thumbnail.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// v is the row, title or thumbnail, whichever was tapped. The position can be
			// NO_POSITION (-1) while the row is being removed.
			if (listener != null)
				listener.onItemClick(v, getAdapterPosition());
		}
	}

}
