/*
 * Backs a list of font choices, where each SwitchOption label is a font file path in the app's
 * assets. Each row draws the sample text "Aa" in that font, with a mark when the option is
 * enabled. setFonts replaces the contents and triggers a redraw, and getView reuses rows through a
 * FontViewHolder kept in each row's tag.
 */
package com.teltator.rangers.megaforce.morpher.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.teltator.rangers.megaforce.morpher.R;
import com.teltator.rangers.megaforce.morpher.options.SwitchOption;

import java.util.ArrayList;

public final class FontStyleAdapter extends BaseAdapter {

	private String tag = this.getClass().getSimpleName();
	private Activity activity;
	private ArrayList<SwitchOption> fonts;
	private LayoutInflater inflater;

	public FontStyleAdapter(Activity activity) {
		this.fonts = new ArrayList<>();
		this.activity = activity;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public SwitchOption getFont(int position) {
		return fonts.get(position);
	}

	/**
	 * Copies into the adapter's own list after clearing, so the caller's list is not shared. A
	 * null argument leaves the adapter empty, and notifyDataSetChanged runs either way.
	 */
	public void setFonts(ArrayList<SwitchOption> mfonts) {
		try {
			this.fonts.clear();
			this.fonts.addAll(mfonts);
		} catch (Exception e) {
			Logger.logException(e);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.fonts.size();
	}

	@Override
	public Object getItem(int position) {
		return getFont(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {

		FontViewHolder fontViewHolder;

		if (view == null) {
			view = inflater.inflate(R.layout.row_item_text, null);
			fontViewHolder = new FontViewHolder();
			fontViewHolder.label = view.findViewById(R.id.txt_font_style);
			fontViewHolder.selectedMark = view.findViewById(R.id.iv_selected);
			view.setTag(fontViewHolder);
		} else
			fontViewHolder = (FontViewHolder) view.getTag();

		try {
			fontViewHolder.label.setText("Aa");
			// A new Typeface is built from the asset on every bind. If a label names no asset,
			// createFromAsset throws and the exception is logged. The row then keeps its earlier
			// typeface and mark.
			fontViewHolder.label.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts.get(position).label));

			if (fonts.get(position).enabled) {
				fontViewHolder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				fontViewHolder.selectedMark.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}

		return view;
	}

	public class FontViewHolder {

		ImageView selectedMark;
		TextView label;
	}

}
