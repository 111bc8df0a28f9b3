/*
 * Tests build ESSettingsCategoriesActivity against the stub portal, or with the network switched
 * off, and read the list adapter's items. They cover the first download into an empty store, a
 * refresh that merges with stored categories, the offline path, checkbox persistence, and leaving
 * during a load. Stored state is read back through a fresh DAO. In one case the store is closed
 * first, so only committed data counts.
 */
package com.lanvotec.ensegundos.controllers;

import static com.lanvotec.ensegundos.TestSupport.context;
import static com.lanvotec.ensegundos.TestSupport.idleUntil;
import static com.lanvotec.ensegundos.TestSupport.storeCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.TestSupport;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.utils.ESUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The category list from the portal, its refresh, and the lasting choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsCategoriesTest {

	@Before
	public void startPortal() {
		TestSupport.startPortal();
	}

	@After
	public void closeStore() {
		TestSupport.closeStore();
	}

	private static List<String> shownTitles(ESSettingsCategoriesActivity settings) {
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// Waits for a non-empty adapter, so the offline test, whose list stays empty, checks its
		// adapter itself.
		idleUntil(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() > 0);
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((ESPackageCategory) adapter.getItem(i)).getCatTitle());
		}
		return titles;
	}

	@Test
	public void firstVisitStoresAndListsTopLevelCategories() {
		ESSettingsCategoriesActivity settings = Robolectric.buildActivity(ESSettingsCategoriesActivity.class).setup().get();
		// Four top-level categories, listed in title order.
		assertEquals(Arrays.asList("ARTE Y CULTURA", "DEPORTES", "ECONOMÍA", "NACIONALES"), shownTitles(settings));
		ESPackageCategory art = new ESPackageCategoryDAO(context()).get(3);
		// catSHAID holds the md5 of the title, as ESUtils.md5 computes it.
		assertEquals(new ESUtils().md5("ARTE Y CULTURA"), art.getCatSHAID());
		// Newly downloaded categories start hidden.
		assertFalse(art.getCatShow());
	}

	@Test
	public void refreshAddsNewCategoriesAndKeepsStoredOnes() {
		storeCategory(3, "MI ARTE", true);
		ESSettingsCategoriesActivity settings = Robolectric.buildActivity(ESSettingsCategoriesActivity.class).setup().get();
		// With a category already stored, opening shows only that one and downloads nothing.
		assertEquals(Arrays.asList("MI ARTE"), shownTitles(settings));
		shadowOf(settings).clickMenuItem(R.id.menu_refresh);
		idleUntil(() -> ((ListView) settings.findViewById(android.R.id.list)).getAdapter().getCount() == 4);
		// Refresh adds the portal's other three and keeps the stored title for id 3 over the
		// portal's. The list stays in title order.
		assertEquals(Arrays.asList("DEPORTES", "ECONOMÍA", "MI ARTE", "NACIONALES"), shownTitles(settings));
		// The stored shown flag survives the refresh too.
		assertTrue(new ESPackageCategoryDAO(context()).get(3).getCatShow());
	}

	@Test
	public void offlineShowsTheMessageAndAnEmptyList() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes ESUtils.isOnline return false.
		shadowOf(cm).setActiveNetworkInfo(null);
		ESSettingsCategoriesActivity settings = Robolectric.buildActivity(ESSettingsCategoriesActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("Sin conexión a la red", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkboxStoresTheChoiceAndSaveOrBackGoHome() {
		storeCategory(5, "DEPORTES", false);
		storeCategory(3, "ARTE Y CULTURA", false);
		ESSettingsCategoriesActivity settings = Robolectric.buildActivity(ESSettingsCategoriesActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		idleUntil(() -> list.getChildCount() == 2);
		((CheckBox) list.getChildAt(0).findViewById(3)).performClick();
		// Closing the store before reading proves the click committed the change, not just held it
		// in the open container.
		TestSupport.closeStore();
		assertTrue(new ESPackageCategoryDAO(context()).get(3).getCatShow());
		assertFalse(new ESPackageCategoryDAO(context()).get(5).getCatShow());

		shadowOf(settings).clickMenuItem(R.id.menu_save);
		assertEquals(ESPackageActivity.class.getName(),
				TestSupport.nextStartedActivity(settings).getComponent().getClassName());
		// The back key also leads to the news home.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ESPackageActivity.class.getName(),
				TestSupport.nextStartedActivity(settings).getComponent().getClassName());
	}

	@Test
	public void leavingWhileCategoriesLoadClosesTheProgressDialog() {
		// A paused executor never runs the load, so the progress dialog stays up until the
		// activity is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService()); // the load never ends
		ActivityController<ESSettingsCategoriesActivity> controller = Robolectric.buildActivity(ESSettingsCategoriesActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		controller.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
