package com.teltator.rangers.megaforce.morpher.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.options.ValueOption;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder> {

	private List<ValueOption> emojis = new ArrayList<>();
	private Context context;
	private OnItemClickListener listener;

	public EmojiAdapter(Activity activity, ArrayList<ValueOption> emojis) {
		context = activity;
		this.emojis = emojis;
	}

	@Override
	public int getItemCount() {
		return emojis.size();
	}

	@Override
	public EmojiViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createEmojiViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(EmojiViewHolder emojiViewHolder, int position) {
		bindEmoji(emojiViewHolder, position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void bindEmoji(EmojiViewHolder emojiViewHolder, int position) {
		ValueOption emoji = emojis.get(position);
		System.out.println("emoji_path......................" + emoji.label);

		// Glide replaces whatever the recycled view showed and cancels any earlier load into the
		// same view, so no manual clearing is needed here.
		Glide.with(context).load(Uri.parse("file:///android_asset/" + emoji.label)).into(emojiViewHolder.image);
	}

	public EmojiViewHolder createEmojiViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_emojie, viewGroup, false);
		return new EmojiViewHolder(view);
	}

	public interface OnItemClickListener {
		void onItemClick(View viewImage, int position);
	}

	public class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView image;
		private final int size;

		public EmojiViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.imageview);
			DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
			// square cell, two per row with padding around them
			size = (displaymetrics.widthPixels - (context.getResources().getDimensionPixelSize(R.dimen.inline_padding) * 3)) / 2;
			// Worked example: a 1080-pixel-wide screen with an inline_padding of 16 px gives (1080
			// - 48) / 2 = 516 px per side. Integer division drops any odd pixel.
			android.view.ViewGroup.LayoutParams layoutparams = image.getLayoutParams();
			layoutparams.height = size;
			layoutparams.width = size;
			image.setLayoutParams(layoutparams);
			view.setTag(view);
			view.setOnClickListener(this);
			image.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The row and the image both route here, so v is the tapped view. The position may be
			// NO_POSITION (-1) during removal.
			if (listener != null)
				listener.onItemClick(v, getAdapterPosition());
		}
	}

}
