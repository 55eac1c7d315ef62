/*
 * Supplies five selectable reading-skin buttons for ArticalDetailActivity. Four parallel lists,
 * indexed by position, hold each skin's normal drawable, active drawable, background color and
 * text color. A selected list marks one skin as chosen. The constructor preselects the skin whose
 * background matches the stored font_back preference, or else the first skin. A tap moves the
 * selection, redraws the buttons and hands that skin's colors to the activity.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zaldario.reading.ArticalDetailActivity;
import com.zaldario.reading.R;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BackAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> normalIds,activeIds;
	private List<String> back,colors;
	private List<Boolean> selected;
	public BackAdapter(Context context){
		this.context=context;
		normalIds=new ArrayList<Integer>();
		normalIds.add(R.drawable.skinbtn_1_nom);
		normalIds.add(R.drawable.skinbtn_2_nom);
		normalIds.add(R.drawable.skinbtn_3_nom);
		normalIds.add(R.drawable.skinbtn_4_nom);
		normalIds.add(R.drawable.skinbtn_5_nom);
		activeIds=new ArrayList<Integer>();
		activeIds.add(R.drawable.skinbtn_1_active);
		activeIds.add(R.drawable.skinbtn_2_active);
		activeIds.add(R.drawable.skinbtn_3_active);
		activeIds.add(R.drawable.skinbtn_4_active);
		activeIds.add(R.drawable.skinbtn_5_active);
		back =new ArrayList<String>();
		back.add("#FEFEFE");
		back.add("#F7F7EF");
		back.add("#F7E7D6");
		back.add("#F7EBEF");
		back.add("#080C10");
		colors =new ArrayList<String>();
		colors.add("#4A4345");
		colors.add("#393C39");
		colors.add("#635D52");
		colors.add("#7B5D63");
		colors.add("#45515E");
		selected=new ArrayList<Boolean>();
		for(int i=0;i<normalIds.size();i++){
			selected.add(false);
		}
		UserPreference.ensureIntializePreference(context);
		// The local back shadows the list field, which is why getPos reads this.back. An empty or
		// unknown stored value yields -1, and selection falls back to skin 0.
		String back=UserPreference.read("font_back", "");
		int pos=getPos(back);
		if(pos!=-1){
			selected.set(pos, true);
		}else{
			selected.set(0, true);
		}
	}
	/**
	 * Uses an exact, case-sensitive match and returns the first matching index, or -1 when nothing
	 * matches.
	 */
	private int getPos(String back){
		int pos=-1;
		for(int i=0;i<this.back.size();i++){
			if(this.back.get(i).equals(back)) {pos=i;break;}
		}
		return pos;
	}
	@Override
	public int getCount() {
		return normalIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are just their positions; the skin data lives in the parallel lists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Button button=new Button(context);
		// A new square button of 40 density units is built on every call, so it is 120 px at
		// density 3.
		button.setLayoutParams(new AbsListView.LayoutParams((int) (40*Utils.getDensity((Activity) context)), (int)(40*Utils.getDensity((Activity) context))));
		button.setGravity(Gravity.CENTER_HORIZONTAL);
		if(selected.get(position))
		button.setBackgroundResource(activeIds.get(position));
		else
			button.setBackgroundResource(normalIds.get(position));
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing every flag before setting this one keeps a single selection, and
				// notifyDataSetChanged then redraws the buttons with the right drawables. The cast
				// that follows requires the adapter's context to be an ArticalDetailActivity.
				for(int i=0;i<selected.size();i++){
					selected.set(i, false);
				}
				selected.set(position, true);
				notifyDataSetChanged();
				((ArticalDetailActivity)context).setFontBack(back.get(position),colors.get(position));
			}
		});
		
		return button;
	}

}
