package com.lanvotec.ensegundos.managers;

import static com.lanvotec.ensegundos.TestSupport.context;
import static com.lanvotec.ensegundos.TestSupport.idleUntil;
import static com.lanvotec.ensegundos.TestSupport.news;
import static com.lanvotec.ensegundos.TestSupport.storeCategory;
import static org.junit.Assert.assertEquals;

import com.lanvotec.ensegundos.TestSupport;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
		assertEquals(Arrays.asList(103, 102), ids(new ESPackageCategoryDAO(context()).get(3).getCatNews()));
	}

	@Test
	public void conversionSkipsStoredPostsAndCleansTitles() throws Exception {
		ESPackageCategory art = storeCategory(3, "ARTE Y CULTURA", true);
		art.setCatNews(new ArrayList<ESPackageNew>(Arrays.asList(news(1, 3, "Ya guardada"))));
		new ESPackageCategoryDAO(context()).saveOrUpdateNews(art);
		JSONObject portal = new JSONObject("{\"posts\":["
				+ "{\"id\":2,\"title_plain\":\"Teatro &amp; danza &#8220;hoy&#8221;&#8230;\",\"url\":\"http://n.example/2\","
				+ "\"content\":\"<p>x</p>\",\"date\":\"2026-12-02\",\"author\":{\"name\":\"Ana\"},"
				+ "\"attachments\":[{\"url\":\"http://n.example/a.png\"},{\"id\":9},{\"url\":\"http://n.example/b.png\"}]},"
				+ "{\"id\":1,\"title_plain\":\"Repetida\",\"url\":\"u\",\"content\":\"c\",\"date\":\"d\",\"author\":{\"name\":\"n\"}}]}");
		List<ESPackageNew> converted = new NewsManager(context()).convertJSONObjectToList(portal, 3);
		assertEquals(1, converted.size());
		ESPackageNew item = converted.get(0);
		assertEquals("Teatro y danza hoy", item.getNewTitle());
		assertEquals("", item.getNewImage());
		assertEquals("http://n.example/b.png", item.getNewImageBig());
		assertEquals(3, item.getNewCatId());
		assertEquals("Ana", item.getNewAuthor());
	}
}
