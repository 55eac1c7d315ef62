/*
 * Runs the app's launcher under Robolectric against the book service Host.begin starts, prints the
 * text of the main screen's first tab and saves a picture of the whole window. After the promotion
 * tab loads, a one-second sleep followed by idling the main looper lets results from background
 * threads, such as pictures, reach the views. The decor view is then drawn into an ARGB_8888
 * bitmap, which the NATIVE graphics mode makes produce real pixels, and written as PNG.
 */
package com.zaldario.reading;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldario.reading.host.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): the launcher under Robolectric with the stand-in service. Prints what the
 * main screen's first tab shows and writes target/start.png. Not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.begin();
		MainActivity main = Host.launch();
		View first = Host.promotionPage(main);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== 推荐 ==");
		print(first);
		System.out.println("ad rows: " + ((ViewGroup) first.findViewById(R.id.cate_list)).getChildCount());
		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getPath());
	}

	private static void print(View view) {
		// A hidden view is skipped with all its children, since none of them can show.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
