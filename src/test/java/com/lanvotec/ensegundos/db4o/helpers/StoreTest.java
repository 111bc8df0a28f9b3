/*
 * Checks the category and news DAOs over the embedded object store under Robolectric. It covers
 * the order and filtering of the shown and settings lists, that a shown choice lasts past closing,
 * and that news saved inside a category are found by its id and deleted with it. It also checks
 * what the store's reference collector and slot accessor report. Data comes from the TestSupport
 * helpers and the DAOs, and the After method closes the store once each test ends.
 */
package com.lanvotec.ensegundos.db4o.helpers;

import static com.lanvotec.ensegundos.TestSupport.context;
import static com.lanvotec.ensegundos.TestSupport.news;
import static com.lanvotec.ensegundos.TestSupport.storeCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.db4o.cs.internal.objectexchange.StandardReferenceCollector;
import com.db4o.cs.internal.objectexchange.StandardSlotAccessor;
import com.db4o.foundation.Iterator4;
import com.db4o.internal.LocalObjectContainer;
import com.db4o.internal.slots.Slot;
import com.lanvotec.ensegundos.TestSupport;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store as the DAOs use it: the lasting choice, lookups, cascade and the object exchange. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@After
	public void closeStore() {
		TestSupport.closeStore();
	}

	private static List<String> titles(List<ESPackageCategory> categories) {
		List<String> titles = new ArrayList<String>();
		for (ESPackageCategory category : categories) {
			titles.add(category.getCatTitle());
		}
		return titles;
	}

	/** A category holding two news, saved the way a news download saves it. */
	private static ESPackageCategory categoryWithNews() {
		ESPackageCategory category = storeCategory(3, "ARTE Y CULTURA", true);
		// The news go in as 102 then 101, and the reopen test expects getByCatId to return them in
		// this same order.
		category.setCatNews(new ArrayList<ESPackageNew>(Arrays.asList(news(102, 3, "Nota 102"), news(101, 3, "Nota 101"))));
		ESPackageCategoryDAO dao = new ESPackageCategoryDAO(context());
		dao.saveOrUpdateNews(category);
		dao.commit();
		return category;
	}

	@Test
	public void shownChoiceSurvivesReopenAndListsShownByTitle() {
		storeCategory(5, "DEPORTES", false);
		storeCategory(4, "NACIONALES", false);
		storeCategory(3, "ARTE Y CULTURA", false);
		ESPackageCategoryDAO dao = new ESPackageCategoryDAO(context());
		// Only 5 and 3 are marked shown, each saved and committed on its own, so category 4 stays
		// hidden.
		for (int id : new int[] { 5, 3 }) {
			ESPackageCategory category = dao.get(id);
			category.setCatShow(true);
			dao.saveOrUpdateSettings(category);
			dao.commit();
		}
		dao.close();
		// A fresh DAO after close must read the choice back sorted by title, so ARTE Y CULTURA (id
		// 3) precedes DEPORTES (id 5) although 5 was marked first.
		assertEquals(Arrays.asList("ARTE Y CULTURA", "DEPORTES"), titles(new ESPackageCategoryDAO(context()).getAll()));
	}

	@Test
	public void settingsListPositiveIdsByTitle() {
		storeCategory(5, "DEPORTES", false);
		// The id -1 category is left out of the settings list, while 5 is kept even though it is
		// not shown.
		storeCategory(-1, "BORRADOR", false);
		storeCategory(3, "ARTE Y CULTURA", true);
		assertEquals(Arrays.asList("ARTE Y CULTURA", "DEPORTES"),
				titles(new ESPackageCategoryDAO(context()).getAllSettings()));
	}

	@Test
	public void saveOrUpdateStoresACategoryOnce() {
		storeCategory(3, "ARTE Y CULTURA", true);
		// A second instance with the stored id 3 but another title; saving it must neither add a
		// category nor replace the stored title.
		ESPackageCategory again = new ESPackageCategory();
		again.setId(3);
		again.setCatTitle("OTRO");
		ESPackageCategoryDAO dao = new ESPackageCategoryDAO(context());
		assertTrue(dao.catExists(3));
		assertFalse(dao.catExists(8));
		dao.saveOrUpdate(again);
		assertEquals(Arrays.asList("ARTE Y CULTURA"), titles(dao.getAllSettings()));
	}

	@Test
	public void newsStoredInsideACategoryAreFoundByCategoryAfterReopen() {
		categoryWithNews();
		storeCategory(4, "NACIONALES", true);
		TestSupport.closeStore();
		ESPackageCategory reopened = new ESPackageCategoryDAO(context()).get(3);
		List<ESPackageNew> found = new ESPackageNewDAO(context()).getByCatId(3);
		assertEquals(2, found.size());
		assertEquals(2, reopened.getCatNews().size());
		// Both DAOs give back the very same instance, since the store keeps one object per id
		// while it is open.
		assertSame(found.get(0), reopened.getCatNews().get(0));
		assertEquals("Nota 102", found.get(0).getNewTitle());
		assertTrue(new ESPackageNewDAO(context()).getByCatId(4).isEmpty());
	}

	@Test
	public void deletingACategoryDeletesItsNews() {
		categoryWithNews();
		// The store follows a deleted object's fields only when cascadeOnDelete is set for its
		// class or a superclass, so the empty news list below rests on that setting.
		new ESPackageCategoryDAO(context()).deleteById(3);
		assertNull(new ESPackageCategoryDAO(context()).get(3));
		assertTrue(new ESPackageNewDAO(context()).getAll().isEmpty());
	}

	@Test
	public void objectExchangeListsReferencesAndCommittedSlots() {
		LocalObjectContainer container = (LocalObjectContainer) new Db4oHelperNew<Object>(context()).db();
		ESPackageCategory category = storeCategory(3, "ARTE Y CULTURA", true);
		category.setCatNews(new ArrayList<ESPackageNew>(Arrays.asList(news(102, 3, "Nota 102"), news(101, 3, "Nota 101"))));
		container.store(category);
		int catId = container.idOf(category);
		StandardSlotAccessor slots = new StandardSlotAccessor(container.transaction());
		int firstNews = container.idOf(category.getCatNews().get(0));
		// Slots are filled only by commit or by reading the file, so a stored but uncommitted news
		// has none yet.
		assertNull(slots.currentSlotOfID(firstNews));
		container.commit();
		Slot slot = slots.currentSlotOfID(firstNews);
		// Commit writes the 4-byte last id before any record, so a record's address is at least 4.
		assertTrue(slot.address() > 0 && slot.length() > 0);

		StandardReferenceCollector collector = new StandardReferenceCollector(container.transaction());
		Iterator4<Integer> references = collector.referencesFrom(catId);
		List<Integer> ids = new ArrayList<Integer>();
		while (references.moveNext()) {
			ids.add(references.current());
		}
		// The category's references are the ids of its two news in list order; its string and
		// number fields add no ids.
		assertEquals(Arrays.asList(firstNews, container.idOf(category.getCatNews().get(1))), ids);
		assertFalse(collector.referencesFrom(firstNews).moveNext());
		assertFalse(collector.referencesFrom(9999).moveNext());
	}

	@Test
	public void deleteDBRemovesTheStoreOfEitherHelper() {
		storeCategory(3, "ARTE Y CULTURA", true);
		new ESPackageCategoryDAO(context()).deleteDB();
		assertNull(new ESPackageCategoryDAO(context()).get(3));

		// Db4oHelper keeps its own file, OMESDatabase.db4o in the app's files directory, and its
		// deleteDB removes that file.
		Db4oHelper helper = new Db4oHelper(context());
		helper.db().store(news(101, 3, "Nota 101"));
		helper.commit();
		File file = new File(context().getFilesDir(), "OMESDatabase.db4o");
		assertTrue(file.exists());
		helper.deleteDB();
		assertFalse(file.exists());
	}
}
