/*
 * Each test opens a screen, taps a menu item through Robolectric's shadow, and checks the next
 * started activity with assertOpens. Every move checked here carries FLAG_ACTIVITY_CLEAR_TOP.
 * Going home therefore brings back a home already on the back stack instead of stacking a new one.
 * The store is closed after each test because the home screen opens it.
 */
package com.lanvotec.ensegundos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen, the home menu to every screen, and the up button back home. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	@After
	public void closeStore() {
		TestSupport.closeStore();
	}

	private static void assertOpens(Activity from, Class<?> expected) {
		Intent next = TestSupport.nextStartedActivity(from);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// Bitwise test: the flag must be set, whatever other flags the intent has.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aboutScreenShowsTheAppAndGoesUpHome() {
		ESAboutActivity about = Robolectric.buildActivity(ESAboutActivity.class).setup().get();
		// The about text is the first child of the content frame, so it is found without an id.
		TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("Noticias.example para Android"));
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertOpens(about, ESPackageActivity.class);
	}

	@Test
	public void homeMenuOpensEachScreen() {
		ESPackageActivity home = Robolectric.buildActivity(ESPackageActivity.class).setup().get();
		// items and screens are parallel: item i must open screen i, so keep both arrays the same
		// length and order.
		int[] items = { R.id.menu_report, R.id.menu_twitter, R.id.menu_catetories, R.id.menu_about };
		Class<?>[] screens = { ESFeedbackForm.class, ESTwitterActivity.class, ESSettingsCategoriesActivity.class,
				ESAboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			// Each check consumes one started intent, so one home instance serves the whole loop.
			shadowOf(home).clickMenuItem(items[i]);
			assertOpens(home, screens[i]);
		}
	}

	@Test
	public void upButtonGoesHomeFromEveryScreen() {
		// Every listed screen must send its up button to the news home.
		for (Class<? extends Activity> screen : java.util.Arrays.asList(ESFeedbackForm.class,
				ESTwitterActivity.class, ESSettingsCategoriesActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			shadowOf(activity).clickMenuItem(android.R.id.home);
			assertOpens(activity, ESPackageActivity.class);
		}
	}
}
