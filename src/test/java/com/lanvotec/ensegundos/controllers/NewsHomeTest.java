/*
 * Tests build ESPackageActivity against the stub portal and a store seeded through TestSupport.
 * They wait with idleUntil until the header list and each row's horizontal news list fill.
 * openHome returns the first row's news list, and part reaches into one news view, with child 0
 * the image and child 2 the title. Refresh is driven by hand: the test takes the service intent
 * the home started and runs ESIntentService itself. The last two tests use the adapter and
 * ImageCache directly, without the home.
 */
package com.lanvotec.ensegundos.controllers;

import static com.lanvotec.ensegundos.TestSupport.context;
import static com.lanvotec.ensegundos.TestSupport.idleUntil;
import static com.lanvotec.ensegundos.TestSupport.news;
import static com.lanvotec.ensegundos.TestSupport.storeCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.TestSupport;
import com.lanvotec.ensegundos.components.LlTrCustom;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.eventhandlers.ESIntentService;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.lanvotec.ensegundos.utils.ESNewsAdapterNew;
import com.lanvotec.ensegundos.utils.ImageCache;
import com.lanvotec.ensegundos.utils.ImageDownloaderExternal;
import com.sileria.android.view.HorzListView;

import java.io.File;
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

/** The chosen categories with their newest news, the detail panel, and Refresh. */
@RunWith(RobolectricTestRunner.class)
public class NewsHomeTest {
	/**
	 * Kept so a test can drive the home's lifecycle after opening it.
	 */
	private ActivityController<ESPackageActivity> controller;
	private ESPackageActivity home;

	@Before
	public void startPortal() {
		TestSupport.startPortal();
	}

	@After
	public void closeStore() {
		TestSupport.closeStore();
	}

	/** Opens the home and waits until it shows `rows` categories, the first with `news` news. */
	private HorzListView openHome(int rows, int news) {
		controller = Robolectric.buildActivity(ESPackageActivity.class).setup();
		home = controller.get();
		ListView list = (ListView) home.findViewById(R.id.lvListaHeader);
		// Both counts must hold at once, because the category rows appear before their news arrive
		// from the portal.
		idleUntil(() -> list.getChildCount() == rows
				&& ((HorzListView) list.getChildAt(0).findViewById(R.id.llTr)).getChildCount() == news);
		return (HorzListView) list.getChildAt(0).findViewById(R.id.llTr);
	}

	/** A news view's title or image; the adapter gives both the news id as their view id. */
	private static View part(HorzListView row, int index, int part) {
		// index picks the news view within the row, and part picks a child of that view.
		return ((ViewGroup) row.getChildAt(index)).getChildAt(part);
	}

	private static String title(HorzListView row, int index) {
		return ((TextView) part(row, index, 2)).getText().toString();
	}

	@Test
	public void homeShowsChosenCategoriesWithTheirNewestNewsOnce() {
		storeCategory(4, "NACIONALES", true);
		storeCategory(7, "ECONOMÍA", false);
		// ECONOMÍA is not shown, so only two rows are expected. ARTE Y CULTURA becomes row 0 even
		// though it was stored last.
		storeCategory(3, "ARTE Y CULTURA", true);
		HorzListView art = openHome(2, 3);
		ListView list = (ListView) home.findViewById(R.id.lvListaHeader);
		// The header text ends with two spaces, and the comparison is exact.
		assertEquals("ARTE Y CULTURA  ", ((TextView) list.getChildAt(0).findViewById(R.id.tvHeader)).getText().toString());
		HorzListView national = (HorzListView) list.getChildAt(1).findViewById(R.id.llTr);
		// The second row fills on its own, later than the first; 15 is its count from the portal.
		idleUntil(() -> national.getChildCount() == 15);
		assertEquals("Nacionales: nota 18 del día", title(national, 0));
		// The row's news are also stored under the category, each once: 15 stored, as 15 shown.
		assertEquals(15, new ESPackageCategoryDAO(context()).get(4).getCatNews().size());
		assertEquals("Abre la bienal de pintura Colores", title(art, 2));
		ImageView thumbnail = (ImageView) part(art, 2, 0);
		// The thumbnail arrives through the image downloader, so the test waits for it.
		idleUntil(() -> thumbnail.getDrawable() != null);
	}

	@Test
	public void tappingNewsOpensTheDetailThatShareSendsAndBackCloses() {
		storeCategory(3, "ARTE Y CULTURA", true);
		HorzListView art = openHome(1, 3);
		part(art, 2, 2).performClick();
		View panel = home.findViewById(R.id.rlNewsDetails);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("ARTE Y CULTURA", ((TextView) home.findViewById(R.id.tvCategoryTitle)).getText().toString());
		assertEquals("Abre la bienal de pintura Colores", ((TextView) home.findViewById(R.id.tvNewsTitle)).getText().toString());
		// Author and date are joined by a comma and a space.
		assertEquals("Ana Pérez, 2026-12-01 09:41:00", ((TextView) home.findViewById(R.id.tvAuthor)).getText().toString());
		TextView body = (TextView) home.findViewById(R.id.tvNewsDetails);
		assertTrue(body.getText().toString().contains("La bienal reúne a cuarenta artistas."));
		ImageSpan image = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class)[0];
		// The body image starts as URLImageParser's zero-size placeholder. It is 80 wide only
		// after the download has resized it, so this waits for the fetch.
		idleUntil(() -> image.getDrawable().getBounds().width() == 80);

		home.findViewById(R.id.ivSocialShare).performClick();
		// The started activity is a chooser; the share intent is inside it.
		Intent share = TestSupport.nextStartedActivity(home).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("noticias.example: Abre la bienal de pintura Colores", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.newsportal.example/?p=101"));

		home.findViewById(R.id.ivBack).performClick();
		// Back hides the panel as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// Tapping a news item's image opens the panel too.
		part(art, 0, 0).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key closes the panel just as the back button does.
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void refreshSyncsShownCategoriesThroughTheServiceAndReloads() {
		ESPackageCategory category = storeCategory(4, "NACIONALES", true);
		List<ESPackageNew> stored = new ArrayList<ESPackageNew>();
		// Stores ids 203, 202 and 201, newest first, so the row shows 203 before any refresh.
		for (int id = 203; id > 200; id--) {
			stored.add(news(id, 4, "Guardada " + id));
		}
		category.setCatNews(stored);
		new ESPackageCategoryDAO(context()).saveOrUpdateNews(category);
		HorzListView national = openHome(1, 3);
		assertEquals("Guardada 203", title(national, 0));

		// The refresh is checked on a home that went through a restart, not only on a freshly
		// created one.
		controller.pause().stop().restart().resume(); // back from another screen
		shadowOf(home).clickMenuItem(R.id.menu_refresh);
		// Robolectric only records the started service, so the test builds and starts it itself.
		Intent sent = shadowOf(home).getNextStartedService();
		assertEquals(ESIntentService.class.getName(), sent.getComponent().getClassName());
		Robolectric.buildService(ESIntentService.class, sent).create().startCommand(0, 1);
		ListView list = (ListView) home.findViewById(R.id.lvListaHeader);
		idleUntil(() -> ((HorzListView) list.getChildAt(0).findViewById(R.id.llTr)).getChildCount() == 15);
		assertEquals("Nacionales: nota 18 del día",
				title((HorzListView) list.getChildAt(0).findViewById(R.id.llTr), 0));
		// The portal's newest news, id 218, now heads the stored list in place of 203.
		assertEquals(218, new ESPackageCategoryDAO(context()).get(4).getCatNews().get(0).getId());
	}

	@Test
	public void rowNewsArriveUnderTheCategoryTheyWereAskedFor() {
		storeCategory(3, "ARTE Y CULTURA", true);
		storeCategory(5, "DEPORTES", false);
		openHome(1, 3);
		ListView list = (ListView) home.findViewById(R.id.lvListaHeader);
		LlTrCustom art = (LlTrCustom) list.getChildAt(0).findViewById(R.id.llTrCustom);
		// Asks the art row for category 5's news. They must be stored under 5, two of them, while
		// category 3 keeps its three.
		art.setNews(5);
		ESPackageCategoryDAO dao = new ESPackageCategoryDAO(context());
		// A non-null list for category 5 marks the moment its news arrived.
		idleUntil(() -> dao.get(5).getCatNews() != null);
		assertEquals(2, dao.get(5).getCatNews().size());
		assertEquals(3, dao.get(3).getCatNews().size());
	}

	@Test
	public void recycledNewsRowWithoutImageDropsTheEarlierThumbnail() {
		ESPackageNew pictured = news(101, 3, "Con imagen");
		pictured.setNewImage("http://www.newsportal.example/img/t1.png");
		ESPackageNew plain = news(103, 3, "Sin imagen");
		plain.setNewImage("");
		// The adapter is built with no home behind it, with null for the last three arguments.
		ESNewsAdapterNew adapter = new ESNewsAdapterNew(context(), R.layout.rowlayoutnews,
				Arrays.asList(pictured, plain), new ImageDownloaderExternal(), 100, null, null, null);
		ViewGroup row = (ViewGroup) adapter.getView(0, null, null);
		ImageView image = (ImageView) row.getChildAt(0);
		idleUntil(() -> image.getDrawable() != null);
		// Reusing the row for a news item whose image url is empty must clear the earlier
		// thumbnail.
		adapter.getView(1, row, null);
		assertNull(image.getDrawable());
	}

	@Test
	public void clearingACacheWhoseDirectoryIsMissingDeletesNothing() throws Exception {
		File cacheDir = context().getCacheDir();
		// The directory is emptied first, because File.delete fails on a directory that still has
		// files.
		for (File file : cacheDir.listFiles()) {
			file.delete();
		}
		cacheDir.delete();
		cacheDir.createNewFile(); // a file where the directory should be: it can't be listed
		// clearCache reports zero files deleted and does not throw.
		assertEquals(0, new ImageCache(context()).clearCache());
	}
}
