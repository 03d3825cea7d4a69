/*
 * Runs the app's start path and leaves a picture of it. main runs the single start test through
 * JUnitCore, prints any failure traces and exits with 0 or 1. The test builds the launcher,
 * follows the first activity it starts, and settles. It then draws that screen's decor view into a
 * bitmap, writes target/screen.png, and prints the screen's class, size and visible texts. NATIVE
 * graphics mode is what makes drawing produce real pixels.
 */
package com.zs.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README "Start"): the server stand-in, the launcher, the screen it opens saved to
 * target/screen.png and its texts printed. AppTestBase starts the stand-in and points the app at it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(AppStart.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		LoadingActivity launcher = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// If the launcher started nothing, this is null and follow throws.
		Intent next = nextStarted(launcher);
		Activity screen = follow(next);
		settle();
		View root = screen.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// directory does not exist.
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("SCREEN: " + screen.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
		System.out.println("TEXTS: " + texts(root));
	}
}
