/*
 * Runs the app's entry screen in a Robolectric test. It resolves a MAIN/LAUNCHER intent to find
 * the activity, starts the server from TestSupport, and sets the activity up. It then runs the
 * main looper's pending work and prints the visible view tree with ids and texts. Last, it lays
 * the decor view out at 720x1280 pixels and draws it to a PNG named after the activity.
 */
package com.brinofen.langyi;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start: launches the manifest's LAUNCHER activity under Robolectric, prints the
 * visible screen's view tree and writes a PNG of it under target/screenshots/.
 * Run with {@code mvn -q test -Dtest=AppRunner}; plain {@code mvn test} leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.brinofen.langyi");
		// get(0) takes the first match and throws if this package declares no launcher activity.
		ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		String name = info.activityInfo.name;
		Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		System.out.println("Server stand-in: " + TestSupport.startServer());
		// setClassName makes the intent explicit, and setup() takes the activity through create,
		// start, postCreate, resume and visible.
		Activity activity = Robolectric.buildActivity(cls, main.setClassName("com.brinofen.langyi", name)).setup().get();
		// Runs the tasks posted during startup, so the printed tree reflects them.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getName());
		print(root, "");
		// 720x1280 is the qualifiers' 360x640 dp screen at xhdpi (density 2).
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File png = new File(dir, activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getPath());
	}

	private static void print(View v, String indent) {
		// A view that is gone or invisible is skipped along with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Views without an id (View.NO_ID is -1) get no id label.
		String id = v.getId() > 0 ? " #" + idName(v) : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String idName(View v) {
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (Exception e) {
			return String.valueOf(v.getId());
		}
	}
}
