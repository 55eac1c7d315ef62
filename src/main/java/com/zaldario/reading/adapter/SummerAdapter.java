/*
 * Shows four fixed, collapsible sections of one ArticleDetailParser; each row has a title and a
 * detail text taken from the parser by position. The bbs list holds one expanded flag per section,
 * all false at first. getbbs hands the list out so a caller can flip a flag and refresh the
 * adapter. Binding an expanded row resizes the given ListView to the detail's measured height.
 * size picks the text dimens for both texts, and noticefall changes size and rebinds the rows.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.ArticleDetailParser;
import com.zaldario.reading.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SummerAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private ArticleDetailParser parser;
	/**
	 * One flag per entry of data, index for index; true means the section is expanded.
	 */
	private List<Boolean> bbs;
	private List<String> data;
	private Context context;
	private int size;
	private Typeface face;
	private ListView listView;
	
	public SummerAdapter(Context context,ArticleDetailParser parser,ListView listView,Typeface face,int size){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.parser=parser;
		this.listView=listView;
		this.size=size;
		this.face=face;
		data=new ArrayList<String>();
		data.add("推荐语");
		data.add("作者小传");
		data.add("内容简介");
		data.add("原书目录");
		
		bbs=new ArrayList<Boolean>();
		// Built from data.size(), so there is one flag per section at construction.
		for (int i = 0; i < data.size(); i++) {
			bbs.add(false);
		}
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not a section or its text.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Hold hold=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.summer_adapter, null);
			hold=new Hold();
			hold.t=(TextView) convertView.findViewById(R.id.summer_book_name);
			hold.dt=(TextView) convertView.findViewById(R.id.summer_book_detail_name);
			hold.up_down=(ImageView) convertView.findViewById(R.id.up_down_tou);
			convertView.setTag(hold);
		}else {
			hold=(Hold) convertView.getTag();
		}
		
		hold.t.setText(data.get(position));
		// Positions 0 to 3 take their detail text from getRecommend, getWriter, getSummer and
		// getDirectory, in the same order the titles were added to data.
		switch (position) {
		case 0:
			hold.dt.setText(parser.getRecommend());
			break;
		case 1:
			hold.dt.setText(parser.getWriter());
			break;
		case 2:
			hold.dt.setText(parser.getSummer());
			break;
		case 3:
			hold.dt.setText(parser.getDirectory());
			break;
		default:
			break;
		}
		hold.dt.setPadding(5,5,5,5);
		// Visibility and the arrow are set on every bind, in both branches, because a recycled row
		// may carry the other state.
		if(bbs.get(position)){
			hold.dt.setVisibility(View.VISIBLE);
			hold.up_down.setBackgroundResource(R.drawable.down_tou);
			
			 ViewTreeObserver vto=hold.dt.getViewTreeObserver();
			 final Hold hold1=hold;
	        	// A view's height can be read only after layout, so this listener waits for the
	        	// next layout pass and then removes itself so it runs once.
	        	vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
	    				@Override
	    				  public void onGlobalLayout() {
	    					int heigh;
	    					heigh=hold1.dt.getHeight()+4;
	    					hold1.dt.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    					  // The list is set to the detail height plus 4 pixels plus 180
	    					  // density units; a 600-pixel detail at density 3 gives 604 + 540 =
	    					  // 1144 pixels. The params are LinearLayout's, and context must be an
	    					  // Activity for the cast.
	    					  LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (heigh+(Utils.getDensity((Activity) context)*180)));
	    					  listView.setLayoutParams(params);
	    					}
	    				});
		}else{
			hold.up_down.setBackgroundResource(R.drawable.up_tou);
			hold.dt.setVisibility(View.GONE);
		}
		// With no typeface given, the texts keep whatever typeface they already have.
		if(face!= null){
			hold.dt.setTypeface(face);
			hold.t.setTypeface(face);
		}
		
		// size runs from 1 to 10, and each step picks the next dimen, in pixels, for both texts.
		// From 2 on, the title is one step ahead of the detail. Any other value leaves the text
		// sizes unchanged.
		switch (size) {
		case 1:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font7));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font7));
			break;
		case 2:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font7));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font6));
			break;
		case 3:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font6));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font5));
			break;
		case 4:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font5));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font4));
			break;
		case 5:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font4));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font3));
			break;
		case 6:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font3));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font2));
			break;
		case 7:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font2));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font1));
			break;
		case 8:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font1));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font0));
			break;
		case 9:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font0));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font00));
			break;
		case 10:
			hold.dt.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font00));
			hold.t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font000));
			break;
		}
		return convertView;
	}
	
	
	/**
	 * Stores the new step and calls notifyDataSetChanged, so every visible row is rebound with the
	 * matching text sizes.
	 */
	public void noticefall(int size){
		this.size=size;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Holder for one row's three child views, stored as the row's tag.
	 */
	class Hold{
		TextView t,dt;
		ImageView up_down;
	}
	
	/**
	 * Returns the flag list itself; a change to it takes effect only when the adapter is notified.
	 */
	public List<Boolean>getbbs(){
		return bbs;
	}

}
