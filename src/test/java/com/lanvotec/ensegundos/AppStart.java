/*
 * Starts from the launch intent the package manager resolves and builds that activity through its
 * full lifecycle. It then polls the main looper until the activity starts another activity with a
 * component, or until nothing has happened for three seconds. A new intent repeats the loop with
 * the next screen. No intent ends the loop, after printing the waiting screen's visible texts and
 * the latest toast.
 */
package com.lanvotec.ensegundos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (mvn -B test -Pstart), not a test: launches the app as Android does, from the
 * manifest's MAIN/LAUNCHER activity, with the stub portal up; follows every activity the app starts
 * until one waits for the user, and prints each one and what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startPortal();
		Intent intent = TestSupport.context().getPackageManager()
				.getLaunchIntentForPackage(TestSupport.context().getPackageName());
		while (intent != null) {
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			System.out.println("== starting " + screen.getSimpleName());
			Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
			// Cleared so the polling loop can tell whether this screen moved on.
			intent = null;
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			long quietSince = System.currentTimeMillis();
			// quietSince resets whenever the looper had work, so the three seconds count from the
			// last work, not from the start. Background results that post to the looper keep the
			// wait going.
			while (intent == null && System.currentTimeMillis() - quietSince < 3000) {
				if (!looper.isIdle()) {
					looper.idle();
					quietSince = System.currentTimeMillis();
				}
				Intent next = shadowOf(activity).getNextStartedActivity();
				// An intent with no component names no class to build, so it is not followed.
				if (next != null && next.getComponent() != null) {
					intent = next;
				}
				Thread.sleep(20);
			}
			if (intent == null) {
				System.out.println("== showing " + screen.getSimpleName() + ", waiting for the user:");
				print(activity.getWindow().getDecorView());
				if (ShadowToast.getTextOfLatestToast() != null) {
					System.out.println("  message: " + ShadowToast.getTextOfLatestToast());
				}
			}
		}
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
