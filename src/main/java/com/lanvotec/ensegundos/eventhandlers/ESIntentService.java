/*
 * Background worker that takes a category list from the "categorias" extra and fetches news for
 * each one through NewsManager.setNewsSync. It broadcasts an ACTION_PROGRESO message after each
 * category. IntentService runs onHandleIntent on a worker thread, one intent at a time. After the
 * loop, or after an exception stops it, a final ACTION_FIN broadcast carries the category count as
 * catId and "EOF" as title, so receivers can tell the run has ended.
 */
package com.lanvotec.ensegundos.eventhandlers;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lanvotec.ensegundos.controllers.ESPackageActivity;
import com.lanvotec.ensegundos.managers.NewsManager;
import com.lanvotec.ensegundos.models.ESPackageCategory;

import java.util.ArrayList;

public class ESIntentService extends IntentService {

	ArrayList<ESPackageCategory> categorias = new ArrayList<ESPackageCategory>();

	/**
	 * Built when the service object is constructed, using ESPackageActivity's static instance as
	 * its context rather than the service itself.
	 */
	NewsManager nm = new NewsManager(ESPackageActivity.getESPAInstance());

	public ESIntentService() {
		super("ESIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ArrayList<ESPackageCategory> categories = intent.getParcelableArrayListExtra("categorias");
		saveNews(categories);
	}

	/**
	 * The finally block makes the ACTION_FIN message go out whether every category was handled or
	 * an exception cut the loop short.
	 */
	private void saveNews(ArrayList<ESPackageCategory> categories) {
		try {
			for (int i = 0; i < categories.size(); i++) {
				ESPackageCategory categoria = categories.get(i);
				nm.setNewsSync(categoria.getId());
				sendBroadcastMessage(categoria.getId(), categoria.getCatTitle(), ACTION_PROGRESO);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sendBroadcastMessage(categories.size(), "EOF", ACTION_FIN);
		}
	}

	private void setNewsHeight() {
	}

	/**
	 * Receivers read the catId and catTitle extras and tell progress from completion only by the
	 * action string.
	 */
	private void sendBroadcastMessage(Integer catId, String catTitle, String actionResult) {
		Intent bcIntent = new Intent();
		bcIntent.setAction(actionResult);
		bcIntent.putExtra("catId", catId);
		bcIntent.putExtra("catTitle", catTitle);
		sendBroadcast(bcIntent);
	}

	private void sendBroadcastMessageHeight(Integer textHeight, String actionResult) {
		Log.e("ROMG ESIntentService sendBroadcastMessageHeight START", textHeight + " / " + actionResult);
		Intent bcIntent = new Intent();
		bcIntent.setAction(actionResult);
		bcIntent.putExtra("textHeight", textHeight);
		sendBroadcast(bcIntent);
		Log.e("ROMG ESIntentService sendBroadcastMessageHeight END", textHeight + " / " + actionResult);
	}

	/**
	 * Action strings that broadcast receivers filter on; ACTION_ALTURA is the action meant for
	 * textHeight messages.
	 */
	public static final String ACTION_PROGRESO = "com.lanvotec.ensegundos.intent.action.PROGRESO";
	public static final String ACTION_ALTURA = "com.lanvotec.ensegundos.intent.action.ALTURA";
	public static final String ACTION_FIN = "com.lanvotec.ensegundos.intent.action.FIN";
}
