package com.torvavia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README: mvn -B -q test -Dtest=AppStart): the backend stand-in on a loopback
 * port, the launcher activity as the manifest names it, the main looper run until the launch
 * screen has moved on; prints the screen that the app came to and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver.startBackend(AppDriver.seed());
		try {
			Activity launcher = AppDriver.launch();
			Activity screen = AppDriver.next();
			View root = screen.getWindow().getDecorView();
			DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
			// The tree is measured and laid out at full screen size before drawing, so the bitmap
			// gets a sized view tree.
			root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
			Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			TextView title = (TextView) screen.findViewById(R.id.tv_ba_title);
			System.out.println("App started: " + launcher.getClass().getSimpleName() + " moved on to "
					+ screen.getClass().getSimpleName()
					+ (title != null && title.getText().length() > 0 ? " (" + title.getText() + ")" : "")
					+ "; screen written to " + png.getPath());
		} finally {
			// In finally, so activities and the backend are closed even if drawing or writing
			// fails.
			AppDriver.shutDown();
		}
	}
}
