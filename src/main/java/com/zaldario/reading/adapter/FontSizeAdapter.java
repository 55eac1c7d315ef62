/*
 * Offers five text-size labels, from smallest to largest, as buttons. The current label is drawn
 * orange and the rest white. The saved "size" preference is an offset from -2 to 2, and it picks
 * the label marked at start. A click converts the position back to that offset and hands it to
 * ArticalDetailActivity.setFontSize.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaldario.reading.ArticalDetailActivity;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FontSizeAdapter extends BaseAdapter {

	private List<String> data;
	private List<Boolean> checked;
	private Context context;

	public FontSizeAdapter(Context context) {
		this.context = context;

		data = new ArrayList<String>();
		data.add("最小");
		data.add("较小");
		data.add("中号");
		data.add("较大");
		data.add("最大");
		checked = new ArrayList<Boolean>();
		for (int i = 0; i < data.size(); i++) {
			checked.add(false);
		}
		UserPreference.ensureIntializePreference(context);
		int size = UserPreference.read("size", 0);
		// -2 -1 0 1 2
		int index = (size + 2);
		// Adding 2 turns the offset into an index, so 0 marks index 2, the middle label. The
		// stored value has to lie within -2..2 to land on one of the five flags.
		checked.set(index, true);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Button button = new Button(context);
		// Width is a quarter of the screen width minus 20 px, e.g. 1080 gives 250. Height is 35
		// scaled by the density.
		button.setLayoutParams(new AbsListView.LayoutParams(
				Utils.getPhoneWidth((Activity) context) / 4 - 5 * 4,
				(int) (35 * Utils.getDensity((Activity) context))));
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setText(data.get(position));
		button.setPadding(1, 1, 1, 1);

		if (checked.get(position)) {
			button.setTextColor(Color.parseColor("#ea8500"));
		} else {
			button.setTextColor(Color.WHITE);
		}
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(int) (12 * (Utils.getTextSize((Activity)context))));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the current size returns early, so setFontSize is not called when
				// nothing changes.
				if (checked.get(position)) {
					return;
				}
				for (int i = 0; i < checked.size(); i++) {
					checked.set(i, false);
				}
				checked.set(position, true);
				// position + 1 - 3 equals position - 2, which reverses the constructor's mapping:
				// position 0 sends -2 and position 4 sends 2.
				notifyDataSetChanged();
				((ArticalDetailActivity) context)
						.setFontSize(position + 1 - 3);
			}
		});
		return button;
	}

}
