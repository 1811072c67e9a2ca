/*
 * Runs the app the way a launch would, for inspection rather than checking. It sets up StandIns,
 * then takes the package's launch intent, or a class named by the activity system property, and
 * builds that activity through setup. After letting work run for the seconds property, show prints
 * the text of every visible, non-empty TextView depth first and draws the decor view into a PNG
 * named after the activity's simple class name.
 */
package com.garnofen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the server stand-in, then the manifest's Application and its launcher activity (or
 * the activity named by -Dactivity=...), as Android starts them; prints the screen's visible texts and saves a PNG
 * of it under target/screens/. Not run by `mvn test`; run with `-Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		StandIns.setUp();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// An empty default means no override, so the launch intent is used.
		String name = System.getProperty("activity", "");
		if (!name.isEmpty()) {
			intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// The seconds property defaults to 3, so the app runs for 3000 ms while the looper is
		// idled.
		StandIns.settle(Long.getLong("seconds", 3) * 1000);
		show(activity);
	}

	static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getName());
		printTexts(root);
		// Falls back to 480 by 800 when layout left the view at zero size, because a bitmap needs
		// positive dimensions.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A later run of the same activity overwrites its file.
		File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved " + file);
	}

	private static void printTexts(View v) {
		// A hidden view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
