/*
 * IntentService for text-height messages that builds the same NewsManager as ESIntentService. Its
 * helpers broadcast either a category (catId and catTitle extras) or a textHeight extra under a
 * given action, and ACTION_ALTURA is the action it defines for height results. The constructor
 * logs once for each service instance.
 */
package com.lanvotec.ensegundos.eventhandlers;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lanvotec.ensegundos.controllers.ESPackageActivity;
import com.lanvotec.ensegundos.managers.NewsManager;
import com.lanvotec.ensegundos.models.ESPackageCategory;

import java.util.ArrayList;

public class ESIntentServiceHeight extends IntentService {

	ArrayList<ESPackageCategory> categorias = new ArrayList<ESPackageCategory>();

	/**
	 * Context comes from ESPackageActivity's static instance at construction time, not from this
	 * service.
	 */
	NewsManager nm = new NewsManager(ESPackageActivity.getESPAInstance());

	public ESIntentServiceHeight() {
		super("ESIntentServiceHeight");
		Log.e("ROMG ESIntentServiceHeight", "INIT");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
	}

	private void setNewsHeight() {
	}

	private void sendBroadcastMessage(Integer catId, String catTitle, String actionResult) {
		Intent bcIntent = new Intent();
		bcIntent.setAction(actionResult);
		bcIntent.putExtra("catId", catId);
		bcIntent.putExtra("catTitle", catTitle);
		sendBroadcast(bcIntent);
	}

	/**
	 * Logs before and after sendBroadcast, so the log shows whether the send returned; the height
	 * travels as the textHeight extra.
	 */
	private void sendBroadcastMessageHeight(Integer textHeight, String actionResult) {
		Log.e("ROMG ESIntentService sendBroadcastMessageHeight START", textHeight + " / " + actionResult);
		Intent bcIntent = new Intent();
		bcIntent.setAction(actionResult);
		bcIntent.putExtra("textHeight", textHeight);
		sendBroadcast(bcIntent);
		Log.e("ROMG ESIntentService sendBroadcastMessageHeight END", textHeight + " / " + actionResult);
	}

	public static final String ACTION_ALTURA = "com.lanvotec.ensegundos.intent.action.ALTURA";
}
