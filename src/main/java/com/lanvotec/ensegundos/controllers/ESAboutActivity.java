/*
 * Shows a static about screen from the aboutview layout, with an up arrow in the action bar that
 * leads back to ESPackageActivity. Analytics tracking starts and stops with the screen's
 * visibility. The activity finishes itself whenever it is paused, so it is never kept in the back
 * stack.
 */
package com.lanvotec.ensegundos.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.managers.CategoriesManager;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.utils.ESConstants;
import com.lanvotec.ensegundos.utils.ESUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class ESAboutActivity extends SherlockActivity {

	List<ESPackageCategory> categorias = new ArrayList<ESPackageCategory>();
	Boolean setSettings = true;
	final Context activityContext = this;
	ESUtils esu = new ESUtils();
	CategoriesManager cm = null;
	ESConstants esCons=new ESConstants();
	
	@Override
	protected void onCreate(final Bundle omESBundle) {
		super.onCreate(omESBundle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.aboutview);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final Intent omESIntent = new Intent();
		switch (item.getItemId()) {
	        // Home is the up arrow enabled in onCreate. With CLEAR_TOP, an existing
	        // ESPackageActivity in the task is brought forward and the activities above it are
	        // removed, instead of stacking a new copy.
	        case android.R.id.home:
	        	omESIntent.setClass(this, ESPackageActivity.class);
				omESIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(omESIntent);
	        	return true;
		    default:
		        return super.onOptionsItemSelected(item);
		 }
	}
	
	@Override
    public void onStart() {
      super.onStart();
      EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance().activityStop(this);
    }
    
    /**
     * Because it finishes on any pause, such as switching apps or the screen turning off, coming
     * back later never returns to this screen.
     */
    @Override protected void onPause() {
        super.onPause();
        finish();
    }
}
