/*
 * Shows a recommendation text and the author's biography in two TextViews, under a fixed heading.
 * It offers setters for typeface, color and size that a host screen calls after initView.
 */
package com.zaldario.reading;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.zaldario.reading.utils.Utils;

/**
 * 
 * 目录列表
 * */
public class DeirectoryActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory_list);
	}

	/**
	 * Puts a blank line between the content and the source text.
	 */
	public void initView(String content,String source){

		((TextView)findViewById(R.id.summer_id)).setText("推荐语及作者小传");
		((TextView)findViewById(R.id.article_text)).setText(content+"\r\n\r\n"+source);
	}
	
	public void setFont(Typeface typeface){
		((TextView)findViewById(R.id.article_text)).setTypeface(typeface);
		((TextView)findViewById(R.id.summer_id)).setTypeface(typeface);
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException if the string is not a color format it can
	 * read.
	 */
	public void setFontColor(String color){
		((TextView)findViewById(R.id.article_text)).setTextColor(Color.parseColor(color));
		((TextView)findViewById(R.id.summer_id)).setTextColor(Color.parseColor(color));
	}
	
	public void setFontSize(int size){
		// Each size is Utils.getTextSize times a base plus the offset, in dip: the body uses 9,
		// the heading 10. With a factor of 1.5 and size 2, that gives 16.5 and 18.
		float textSize = Utils.getTextSize(DeirectoryActivity.this)*(9+size);
		((TextView)findViewById(R.id.article_text)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		float textSize1 = Utils.getTextSize(DeirectoryActivity.this)*(10+size);
		((TextView)findViewById(R.id.summer_id)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize1);
	}
}
