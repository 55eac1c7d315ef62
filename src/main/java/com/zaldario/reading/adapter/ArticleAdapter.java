/*
 * Renders each Ads entry of an article body as one list row that combines an optional styled text
 * block and an optional image. getView inflates a fresh row on every call and reads the
 * reading-font preference to pick line spacing. It then applies spans, alignment, color and size
 * from the entry's text part, places the image below the text and loads it through the shared
 * AsyncImageLoader. Loaded images pass through scaleForWideScreen before display, and tapping an
 * image opens BigPirtureActivity. The context must be an Activity, because several sizing helpers
 * cast it.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zaldario.reading.BigPirtureActivity;
import com.zaldario.reading.R;
import com.zaldario.reading.entity.ArticleDetailParser.Ads;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.UserPreference;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {
	private Context context;
	private List<Ads> tags;
	private LayoutInflater inflater;

	private AsyncImageLoader asyncImageLoader;
/**
 * Typeface applied to text entries that name a font; when it is null, the layout's default face
 * stays.
 */
private Typeface face;
	public ArticleAdapter(Context context, List<Ads> tags,Typeface face) {
		this.inflater = (LayoutInflater.from(context));
		this.tags = tags;
		this.context = context;
		this.face=face;
		asyncImageLoader = AsyncImageLoader.getInstance();
	}
	public List<Ads> getList(){
		return tags;
	}
	public int getCount() {
		return tags.size();
	}

	public Object getItem(int position) {
		return tags.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	 class HoldView {
		 TextView tagText;
		  ImageView tagNum;
		  
	 }

	/**
	 * A new row is inflated on every call and convertView is not reused, so the holder and its
	 * views belong only to the returned row. That is why the image callback below can write to
	 * hold.tagNum without checking which item the row shows.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		final HoldView hold;
		 hold = new HoldView();
		convertView = inflater.inflate(R.layout.article_list, null);
		hold.tagText = (TextView) convertView.findViewById(R.id.article_text);
		UserPreference.ensureIntializePreference(context);
		// Line spacing depends on the chosen reading font
		String fontStyle=UserPreference.read("font_face", null);
		// A null value or msyh.ttf gives 1.4x, lanting.ttf gives 1.6x, and any other stored font
		// gives 1.85x.
		if(fontStyle!=null&&!fontStyle.equals("msyh.ttf")){
		if(fontStyle.equals("lanting.ttf")){
			hold.tagText.setLineSpacing(0f, 1.6f);

		}else{
			hold.tagText.setLineSpacing(0f, 1.85f);

		}
		}else{hold.tagText.setLineSpacing(0f, 1.4f);
		}
		hold.tagNum = (ImageView) convertView.findViewById(R.id.article_img);
	
		convertView.setTag(hold);
			final Ads ads = tags.get(position);
			if (ads.getText() != null) {
				SpannableString txt = new SpannableString(ads.getText()
						.getText());
				if (ads.getText().isBold()) {
					StyleSpan span = new StyleSpan(Typeface.BOLD);
					
					// Each span covers the whole string, so bold, underline and italic combine
					// freely on the same text.
					txt.setSpan(span, 0, txt.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if(ads.getText().isUnderline()){
					UnderlineSpan span1 =new UnderlineSpan();
					txt.setSpan(span1, 0, txt.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				if(ads.getText().isItalic()){
					StyleSpan  styleSpan  = new StyleSpan(Typeface.ITALIC);
					txt.setSpan(styleSpan, 0, txt.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				hold.tagText.setText(txt);
				// Only whether a font name is present matters here; the name does not choose the
				// face, and the constructor's face is applied instead.
				if (ads.getText().getFont() != null
						&& !ads.getText().getFont().equals("")) {
					if(face!=null){
						hold.tagText.setTypeface(face);

					}
					
				}
				// An align value other than left, center or right adds no positioning rule, yet
				// the side margins still apply. Margins are ten density units per side, so at
				// density 2 each side gets 20 px.
				if(ads.getText().getAlign()!=null){
					LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		  if(ads.getText().getAlign().equals("left")){
			  param.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		  }else if(ads.getText().getAlign().equals("center")){
	
			  param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		  }else if(ads.getText().getAlign().equals("right")){
			  param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		  }
		  int margin=(int)(Utils.getDensity((Activity) context) * 10);
		  param.setMargins(margin, 0,margin, 0);
		  hold.tagText.setLayoutParams(param);
				}
				if (ads.getText().getColor() != null&& !ads.getText().getColor().equals("")){
					// parseColor throws on a malformed value; the exception is caught and the text
					// keeps its layout color.
					try{
					hold.tagText.setTextColor( Color.parseColor(ads.getText().getColor()));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				// The size in dip is the utility scale times (textSize + 6). With a scale of 1, a
				// textSize of 12 gives 18 dip.
				float size =9;
				float basesize=Utils.getTextSize((Activity)context)*(ads.getText().getTextSize()-3+size);
				hold.tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,basesize);
			
			}
			
			if (ads.getImg() != null&&ads.getImg().getImgUrl() != null && !ads.getImg().getImgUrl().equals("")){
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			// A recognized alignment puts the image below the text with the matching horizontal
			// rule. A null or empty align defaults to centered below the text, while an
			// unrecognized non-empty value adds no rules at all.
			if(ads.getImg().getAlign()!=null&&!ads.getImg().getAlign().equals("")){
				if(ads.getImg().getAlign().equals("left")){
					params.addRule(RelativeLayout.BELOW, R.id.article_text);
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

				}else if(ads.getImg().getAlign().equals("center")){
					params.addRule(RelativeLayout.BELOW, R.id.article_text);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

			}else if(ads.getImg().getAlign().equals("right")){
				params.addRule(RelativeLayout.BELOW, R.id.article_text);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		  }
				hold.tagNum.setLayoutParams(params);
		}else{
			  params.addRule(RelativeLayout.BELOW, R.id.article_text);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				hold.tagNum.setLayoutParams(params);
		}
				String appIconUrl = "http://images.example/" + ads.getImg().getImgUrl();
				appIconUrl = Utils.getImgUrl((Activity) context, appIconUrl);
				// loadDrawable returns the bitmap at once when it is already available, and it is
				// shown directly below. Otherwise the callback delivers it later, and both paths
				// scale it the same way.
				final Bitmap bitmap = asyncImageLoader.loadDrawable(appIconUrl,
						new ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								if (imageDrawable != null) {
									hold.tagNum
											.setImageBitmap(scaleForWideScreen(imageDrawable));
								}
							}
						});
				if (bitmap != null) {
					hold.tagNum.setImageBitmap(scaleForWideScreen(bitmap));
				}
				hold.tagNum.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(context,
									BigPirtureActivity.class);
							Bundle bundle = new Bundle();
							// The extra carries the entry's relative image path, not the prefixed
							// and resolved URL used for loading.
							bundle.putString("url", ads.getImg().getImgUrl());
							intent.putExtras(bundle);
							context.startActivity(intent);
					}
				});
			}
		return convertView;
	}
	// On wide screens, scale the image to 900px width keeping its aspect ratio
	private Bitmap scaleForWideScreen(Bitmap map){
		Bitmap bitmap;
		// Screens at least 1000 px wide get a 900 px wide copy whose height comes from integer
		// arithmetic, so 600x400 becomes 900x600. Narrower screens get the input bitmap unchanged.
		if(!(Utils.getPhoneWidth((Activity) context) < 1000)){
		int width = map.getWidth();
		int height = map.getHeight();
		int w=900;
		int h=900*height/width;
		bitmap = Utils.createSizeImage(map,w,h);
		}else{
			bitmap=map;
		}
		
		return bitmap;
		
	}

}
