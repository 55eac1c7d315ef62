package com.zaldario.reading;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Utils;

/**
 * Shows one article picture on the whole screen; a tap closes it. The "url" extra is the path on
 * the image host, and the address is built as the reader's list builds it, so a picture already
 * shown there (or kept for offline) comes from the loader's cache.
 */
public class BigPirtureActivity extends Activity implements OnClickListener {
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_picture);
		image = (ImageView) findViewById(R.id.big_img);
		image.setOnClickListener(this);
		String url = Utils.getImgUrl(this, "http://images.example/"
				+ getIntent().getExtras().getString("url"));
		Bitmap bitmap = AsyncImageLoader.getInstance().loadDrawable(url,
				new ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							image.setImageBitmap(imageDrawable);
						}
					}
				});
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
