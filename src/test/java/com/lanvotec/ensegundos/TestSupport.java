/*
 * Tests use these statics to set up state and to wait for the app. The stub portal and the store
 * container live for the whole process: the portal is started once, and tests close the store
 * after themselves. Waiting drains the main looper in a loop because the app's background work
 * finishes on other threads and posts its results back.
 */
package com.lanvotec.ensegundos;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lanvotec.ensegundos.db4o.helpers.Db4oHelperNew;
import com.lanvotec.ensegundos.db4o.helpers.ESPackageCategoryDAO;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;

import java.util.function.BooleanSupplier;

import stubserver.PortalServer;

/** What the tests share: the app context, the stub portal, the store, and waiting for the app. */
public final class TestSupport {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void startPortal() {
		try {
			PortalServer.startOnce();
		} catch (Exception e) {
			// Wrapped as AssertionError so a failed start fails the test without a throws clause.
			throw new AssertionError(e);
		}
	}

	/** The store's container is shared by the whole app; each test gets a fresh one. */
	public static void closeStore() {
		// A new helper reaches the shared container, so closing it here closes the one the app
		// used.
		new Db4oHelperNew<Object>(context()).close();
	}

	/** Runs the main looper until the condition holds, while the app's background work goes on. */
	public static void idleUntil(BooleanSupplier condition) {
		// Twenty-second limit. fail throws, so the loop ends only by returning or by failing.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first delivers any posted results before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Intent nextStartedActivity(Activity activity) {
		// peek waits without consuming; the get afterwards consumes, so the next call sees the
		// following started activity.
		idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Stores a top-level category the way the settings screen does, and commits it. */
	public static ESPackageCategory storeCategory(int id, String title, boolean show) {
		ESPackageCategory category = new ESPackageCategory();
		category.setId(id);
		category.setCatTitle(title);
		// Parent 0 makes the category top-level.
		category.setCatParent(0);
		category.setCatOrder(0);
		category.setCatShow(show);
		category.setCatStatus("Active");
		ESPackageCategoryDAO dao = new ESPackageCategoryDAO(context());
		dao.saveOrUpdate(category);
		// Committed so the app, opening the store later, finds it.
		dao.commit();
		return category;
	}

	/** A news item of the category catId, not stored. */
	public static ESPackageNew news(int id, int catId, String title) {
		// Only id, category and title are set; every other field keeps its default.
		ESPackageNew news = new ESPackageNew();
		news.setId(id);
		news.setNewCatId(catId);
		news.setNewTitle(title);
		return news;
	}
}
