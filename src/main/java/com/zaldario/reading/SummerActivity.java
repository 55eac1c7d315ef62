/*
 * Shows a book's introduction and catalog in one text view under a fixed heading. Callers set the
 * text and the font, color and size of both views through the public methods, which need onCreate
 * to have set the layout first.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldario.reading.utils.Utils;

public class SummerActivity extends Activity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summer_list);
	}
	
	public void initView(String intro, String catalog){
		((TextView)findViewById(R.id.summer_id1)).setText("内容简介及原书目录");
		TextView t = (TextView) findViewById(R.id.summer_id);
		// The intro and catalog are separated by a blank line.
		t.setText(intro + "\r\n\r\n" +catalog);
	}
	
	public void setFont(Typeface face){
		((TextView)findViewById(R.id.summer_id)).setTypeface(face);
		((TextView)findViewById(R.id.summer_id1)).setTypeface(face);
	}
	
	public void setFontColor(String color){
		((TextView)findViewById(R.id.summer_id)).setTextColor(Color.parseColor(color));
		((TextView)findViewById(R.id.summer_id1)).setTextColor(Color.parseColor(color));
	}
	
	public void setFontSize(int position){
		// The body is (position + 9) × Utils.getTextSize sp and the heading is one step larger;
		// for example, position 3 at a factor of 1 gives 12sp and 13sp.
		float size = Utils.getTextSize(this) * (position + 9f);
		((TextView)findViewById(R.id.summer_id)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		float size1 = Utils.getTextSize(this) * (position + 10f);
		((TextView)findViewById(R.id.summer_id1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, size1);
	}
}
