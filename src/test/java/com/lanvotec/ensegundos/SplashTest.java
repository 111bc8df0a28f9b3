/*
 * Each test builds the Splash through its lifecycle and waits through TestSupport for the activity
 * it starts. The tests differ only in whether a category was stored first. The store is closed
 * after each test, so the next one starts empty.
 */
package com.lanvotec.ensegundos;

import static org.junit.Assert.assertEquals;

import com.lanvotec.ensegundos.controllers.ESPackageActivity;
import com.lanvotec.ensegundos.controllers.ESSettingsCategoriesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash sends a first visit to the category settings, later ones to the news. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@After
	public void closeStore() {
		TestSupport.closeStore();
	}

	@Test
	public void emptyStoreOpensCategorySettings() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(ESSettingsCategoriesActivity.class.getName(),
				TestSupport.nextStartedActivity(splash).getComponent().getClassName());
	}

	@Test
	public void storedCategoryOpensNewsHome() {
		// The shown flag is false, yet the news home still opens, so any stored category is enough
		// to skip the settings.
		TestSupport.storeCategory(3, "ARTE Y CULTURA", false);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(ESPackageActivity.class.getName(),
				TestSupport.nextStartedActivity(splash).getComponent().getClassName());
	}
}
