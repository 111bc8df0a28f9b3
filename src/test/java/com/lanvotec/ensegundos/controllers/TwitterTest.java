/*
 * Builds ESTwitterActivity against the stub portal and waits until the list adapter is set, then
 * checks the statuses and Refresh. The offline test switches the network off before opening.
 * Refresh is detected by identity: a reload installs a new adapter, so the test waits for one that
 * differs from the first.
 */
package com.lanvotec.ensegundos.controllers;

import static com.lanvotec.ensegundos.TestSupport.context;
import static com.lanvotec.ensegundos.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account's timeline, newest first, with its @names as links; Refresh loads it again. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	@Test
	public void timelineListsStatusesWithLinksAndRefreshReloads() {
		TestSupport.startPortal();
		ESTwitterActivity twitter = Robolectric.buildActivity(ESTwitterActivity.class).setup().get();
		idleUntil(() -> twitter.getListAdapter() != null);
		ListAdapter statuses = twitter.getListAdapter();
		assertEquals(3, statuses.getCount());
		// Item 0 is the newest status and item 2 the oldest; toString gives the status text.
		assertEquals("Resultados de la jornada, gracias http://twitter.com/@deportes", statuses.getItem(0).toString());
		assertEquals("Bienvenidos a las noticias del día", statuses.getItem(2).toString());
		// The row view is a TextView whose link text carries a URL span.
		TextView row = (TextView) statuses.getView(0, null, twitter.getListView());
		assertEquals("http://twitter.com/@deportes", row.getUrls()[0].getURL());

		shadowOf(twitter).clickMenuItem(R.id.menu_refresh);
		// Waits for a different adapter object, since the count stays at three.
		idleUntil(() -> twitter.getListAdapter() != statuses);
		assertNotSame(statuses, twitter.getListAdapter());
		assertEquals(3, twitter.getListAdapter().getCount());
	}

	@Test
	public void offlineShowsTheMessage() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(ESTwitterActivity.class).setup();
		// The toast is checked right after setup with no idling, so the message is shown while the
		// screen is created.
		assertEquals("Sin conexión a la red", ShadowToast.getTextOfLatestToast());
	}
}
