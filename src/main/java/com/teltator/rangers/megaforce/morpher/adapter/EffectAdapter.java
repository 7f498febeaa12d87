/*
 * Shows effect thumbnails in a RecyclerView. Each comes from a FlagOption whose label names a
 * drawable resource and whose enabled flag shows a selection mark. Rows are inflated in
 * createEffectViewHolder and filled in bindEffect. Taps on a row or its thumbnail go to the one
 * registered listener along with the adapter position. The list passed to the constructor is held
 * by reference, so changes to it need a notify call on this adapter.
 */
package com.teltator.rangers.megaforce.morpher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltator.rangers.megaforce.morpher.Activity.MagicActivity;
import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.options.FlagOption;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

	private List<FlagOption> effects = new ArrayList<>();
	private Context context;
	private OnItemClickListener listener;

	public EffectAdapter(MagicActivity magicActivity, ArrayList<FlagOption> effects) {
		context = magicActivity;
		this.effects = effects;
	}

	@Override
	public int getItemCount() {
		return effects.size();
	}

	@Override
	public EffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createEffectViewHolder(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(EffectViewHolder effectViewHolder, int position) {
		bindEffect(effectViewHolder, position);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Both clears run first so a recycled row shows no stale image. getIdentifier looks the label
	 * up by name among this package's drawables and returns 0 when no such drawable exists. In
	 * that case setImageResource(0) leaves the thumbnail blank.
	 */
	public void bindEffect(EffectViewHolder effectViewHolder, int position) {
		FlagOption effect = effects.get(position);
		System.out.println("emoji_path......................" + effect.toString());

		try {
			effectViewHolder.thumbnail.setImageResource(0);
			effectViewHolder.thumbnail.setImageBitmap(null);
			int id = context.getResources().getIdentifier(effects.get(position).label, "drawable", context.getPackageName());
			effectViewHolder.thumbnail.setImageResource(id);

			// Selection is shown only through the mark's visibility. GONE rather than INVISIBLE
			// means a hidden mark takes no layout space.
			if (effects.get(position).enabled) {
				effectViewHolder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				effectViewHolder.selectedMark.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

	}

	public EffectViewHolder createEffectViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_item_effect, viewGroup, false);
		return new EffectViewHolder(view);
	}

	public interface OnItemClickListener {
		void onItemClick(View viewImage, int position);
	}

	public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView thumbnail, selectedMark;

		public EffectViewHolder(View view) {
			super(view);
			thumbnail = view.findViewById(R.id.iv_main_gallery);
			selectedMark = view.findViewById(R.id.iv_selected);
			view.setTag(view);
			view.setOnClickListener(this);
			thumbnail.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position may be NO_POSITION (-1) while the row is being removed, and it is
			// forwarded unchanged.
			if (listener != null)
				listener.onItemClick(v, getAdapterPosition());
		}
	}

}
