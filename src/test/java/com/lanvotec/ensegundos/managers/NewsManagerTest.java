/*
 * Runs NewsManager and CategoriesManager against the portal that TestSupport starts, and checks
 * how fetched posts merge into a category's stored news: new ones come in, as many of the oldest
 * go, and the list stays highest id first. Each test waits with idleUntil before reading the
 * category back through a fresh DAO. One test instead feeds a hand-built portal reply to the JSON
 * conversion.
 */
package com.lanvotec.ensegundos.managers;

import static com.lanvotec.ensegundos.TestSupport.context;
import static com.lanvotec.ensegundos.TestSupport.idleUntil;
import static com.lanvotec.ensegundos.TestSupport.news;
import static com.lanvotec.ensegundos.TestSupport.storeCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.lanvotec.ensegundos.TestSupport;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.lanvotec.ensegundos.vos.ESResultCategoryVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under the news jobs: the sync merge and the conversion of the portal's posts. */
@RunWith(RobolectricTestRunner.class)
public class NewsManagerTest {

	@After
	public void closeStore() {
		TestSupport.closeStore();
	}

	private static List<Integer> ids(List<ESPackageNew> news) {
		List<Integer> ids = new ArrayList<Integer>();
		for (ESPackageNew item : news) {
			ids.add(item.getId());
		}
		return ids;
	}

	@Test
	public void syncTakesNewPostsInDropsAsManyOldestAndSortsHighestIdFirst() throws Exception {
		TestSupport.startPortal();
		ESPackageCategory art = storeCategory(3, "ARTE Y CULTURA", true);
		art.setCatNews(new ArrayList<ESPackageNew>(Arrays.asList(news(102, 3, "Teatro"), news(101, 3, "Bienal"))));
		new ESPackageCategoryDAO(context()).saveOrUpdateNews(art);
		Thread service = new Thread(() -> new NewsManager(context()).setNewsSync(3));
		service.start();
		idleUntil(() -> !service.isAlive());
		// With 102 and 101 stored, the portal's new post 103 comes in and the oldest, 101, goes,
		// leaving 103 then 102.
		assertEquals(Arrays.asList(103, 102), ids(new ESPackageCategoryDAO(context()).get(3).getCatNews()));
	}

	@Test
	public void conversionSkipsStoredPostsAndCleansTitles() throws Exception {
		ESPackageCategory art = storeCategory(3, "ARTE Y CULTURA", true);
		art.setCatNews(new ArrayList<ESPackageNew>(Arrays.asList(news(1, 3, "Ya guardada"))));
		new ESPackageCategoryDAO(context()).saveOrUpdateNews(art);
		// Post 1 is already stored under category 3 and must be skipped; post 2 has HTML entities
		// in its title and three attachments, the middle one without a url.
		JSONObject portal = new JSONObject("{\"posts\":["
				+ "{\"id\":2,\"title_plain\":\"Teatro &amp; danza &#8220;hoy&#8221;&#8230;\",\"url\":\"http://n.example/2\","
				+ "\"content\":\"<p>x</p>\",\"date\":\"2026-12-02\",\"author\":{\"name\":\"Ana\"},"
				+ "\"attachments\":[{\"url\":\"http://n.example/a.png\"},{\"id\":9},{\"url\":\"http://n.example/b.png\"}]},"
				+ "{\"id\":1,\"title_plain\":\"Repetida\",\"url\":\"u\",\"content\":\"c\",\"date\":\"d\",\"author\":{\"name\":\"n\"}}]}");
		List<ESPackageNew> converted = new NewsManager(context()).convertJSONObjectToList(portal, 3);
		assertEquals(1, converted.size());
		ESPackageNew item = converted.get(0);
		// The &amp; turns into y, and the quote and ellipsis entities vanish.
		assertEquals("Teatro y danza hoy", item.getNewTitle());
		assertEquals("", item.getNewImage());
		// The small image stays empty while the big one is the last attachment's url, b.png.
		assertEquals("http://n.example/b.png", item.getNewImageBig());
		assertEquals(3, item.getNewCatId());
		assertEquals("Ana", item.getNewAuthor());
	}

	/** Stores the category id, shown or not, holding news with these ids. */
	private static void storeWithNews(int catId, boolean show, int... newsIds) {
		ESPackageCategory category = storeCategory(catId, "CATEGORIA " + catId, show);
		List<ESPackageNew> stored = new ArrayList<ESPackageNew>();
		for (int id : newsIds) {
			stored.add(news(id, catId, "Nota " + id));
		}
		category.setCatNews(stored);
		new ESPackageCategoryDAO(context()).saveOrUpdateNews(category);
	}

	private static List<Integer> storedIds(int catId) {
		List<ESPackageNew> news = new ESPackageCategoryDAO(context()).get(catId).getCatNews();
		// A category without news gives an empty list, so the size checks polled by idleUntil do
		// not fail before the news arrive.
		return news == null ? new ArrayList<Integer>() : ids(news);
	}

	@Test
	public void categoryUpdateWithNothingNewKeepsTheStoredNews() {
		TestSupport.startPortal();
		storeWithNews(3, true, 103, 102, 101);
		NewsManager nm = new NewsManager(context());
		nm.setCategoryId(3);
		nm.UpdateNewsByCategory();
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs one task at a time in submission order, so once this marker has
		// run, every task queued there before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		idleUntil(done::get);
		// Nothing newer than the stored 103, 102 and 101 came in, so the list is unchanged.
		assertEquals(Arrays.asList(103, 102, 101), storedIds(3));
	}

	@Test
	public void asyncResponsesAreStoredUnderTheCategoryTheyAskedFor() {
		TestSupport.startPortal();
		storeCategory(3, "ARTE Y CULTURA", true);
		storeCategory(5, "DEPORTES", true);
		NewsManager nm = new NewsManager(context());
		nm.setNewsAsync(3);
		nm.setNewsAsync(5);
		// Both requests are in flight together, so each reply must land under the id it asked for:
		// three news for 3 and two for 5.
		idleUntil(() -> storedIds(3).size() == 3 && storedIds(5).size() == 2);
		assertEquals(Arrays.asList(302, 301), storedIds(5));
	}

	@Test
	public void refreshTakesAllFetchedNewsWhenFewerAreStored() {
		TestSupport.startPortal();
		storeWithNews(3, true, 101);
		storeWithNews(4, false, 201);
		CategoriesManager cm = new CategoriesManager(context());
		List<ESResultCategoryVO> results = new ArrayList<ESResultCategoryVO>();
		Thread refresh = new Thread(() -> {
			results.add(cm.refreshCategories("home"));
			results.add(cm.refreshCategory("home", 4));
		});
		refresh.start();
		idleUntil(() -> !refresh.isAlive());
		assertTrue(results.get(0).getStatus() && results.get(1).getStatus());
		// Category 3 held only 101, fewer than the two fetched, so it now holds exactly the
		// fetched 103 and 102.
		assertEquals(Arrays.asList(103, 102), storedIds(3));
		// Category 4 is hidden, yet refreshCategory still fills it, with 15 news of which 218
		// comes first.
		assertEquals(15, storedIds(4).size());
		assertEquals(218, (int) storedIds(4).get(0));
	}
}
