/*
 * Backs a list or grid of color swatches. Each swatch comes from a ToggleOption whose label is a
 * color string and whose enabled flag shows a selection mark. setColors replaces the contents and
 * triggers a redraw, and getView reuses rows through a ColorViewHolder stored in the row's tag.
 */
package com.teltator.rangers.megaforce.morpher.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.options.ToggleOption;

import java.util.ArrayList;

public final class ColorAdapter extends BaseAdapter {

	private String tag = this.getClass().getSimpleName();
	private Activity activity;
	private ArrayList<ToggleOption> colors;
	private LayoutInflater inflater;

	public ColorAdapter(Activity activity) {
		this.colors = new ArrayList<>();
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ToggleOption getColor(int position) {
		return colors.get(position);
	}

	/**
	 * Clears first and then copies, so the adapter never shares the caller's list. A null argument
	 * throws inside the try after the clear, which leaves the adapter empty, and the redraw still
	 * runs.
	 */
	public void setColors(ArrayList<ToggleOption> mcolors) {

		try {
			this.colors.clear();
			this.colors.addAll(mcolors);
		} catch (Exception e) {
			Logger.logException(e);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.colors.size();
	}

	@Override
	public Object getItem(int position) {
		return getColor(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		ColorViewHolder colorViewHolder;
		if (null == view) {
			// Inflated with no parent, so the inflater does not apply the layout attributes on the
			// row's root.
			view = inflater.inflate(R.layout.row_item_color, null);
			colorViewHolder = new ColorViewHolder();
			colorViewHolder.swatch = view.findViewById(R.id.iv_color);
			colorViewHolder.selectedMark = view.findViewById(R.id.iv_selected);
			view.setTag(colorViewHolder);
		} else
			colorViewHolder = (ColorViewHolder) view.getTag();


		try {
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. When it cannot parse a
			// label, it throws, the exception is logged, and the selection mark stays as the
			// recycled row had it.
			colorViewHolder.swatch.setBackgroundColor(Color.parseColor(colors.get(position).label));

			if (colors.get(position).enabled) {
				colorViewHolder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				colorViewHolder.selectedMark.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return view;
	}

	public class ColorViewHolder {

		ImageView swatch, selectedMark;
	}

}
