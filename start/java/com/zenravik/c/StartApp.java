package com.zenravik.c;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenravik.c.activity.Main;
import com.zenravik.c.application.WashApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a user would: the server replacement first, then the launcher, Main, in
 * Robolectric. Prints what each screen shows and writes it to target/<screen>.png. Not one of
 * the tests: run it with the README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Harness {

	@Test
	public void start() throws Exception {
		System.out.println("server replacement at " + server.url());
		// The device stands where the location stand-in reads it.
		place(Double.parseDouble(System.getProperty("wash.lat", "30.2741")),
				Double.parseDouble(System.getProperty("wash.lng", "120.1551")));

		Main launcher = Robolectric.buildActivity(Main.class).setup().get();
		settle();
		Activity screen = launcher;
		if (shadowOf(launcher).peekNextStartedActivity() != null) {
			screen = follow(launcher);
		}
		show(screen);
		if (screen.findViewById(R.id.lvpImages) != null) {
			click(screen.findViewById(R.id.tevStart));
			show(follow(screen));
		}
		System.out.println("stored: city " + WashApplication.getStorage("CityName") + ", address "
				+ WashApplication.getStorage("Address") + ", service phone " + WashApplication.getStorage("ServicePhone"));
	}

	private void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + name + " ==\n" + texts(root));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/" + name + ".png");
	}
}
