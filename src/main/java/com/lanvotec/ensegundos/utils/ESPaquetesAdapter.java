/*
 * Binds each category in a list to a row whose header shows the title and whose custom container
 * receives the category id, the shared category and news maps, the image downloader, the query
 * helper and the row's own progress bar. Rows are recycled through a holder kept in the view tag.
 * After a container is configured it is registered with the shared event handler and a dispatch is
 * fired, so that work happens each time a row is bound. The screen width is read once per adapter
 * and later turns a news count into a horizontal list width.
 */
package com.lanvotec.ensegundos.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.components.LlTrCustom;
import com.lanvotec.ensegundos.eventhandlers.ESEventHandlers;
import com.lanvotec.ensegundos.models.ESPackageCategory;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.sileria.android.view.HorzListView;

import java.util.List;
import java.util.Map;

public class ESPaquetesAdapter extends ArrayAdapter<ESPackageCategory> {
	Context context;
	int layoutResourceId;
	List<ESPackageCategory> categorias = null;
	private ESNewsAdapterNew adapter = null;
	/**
	 * Field initializers run after the super constructor, so getContext() already returns the
	 * context passed in; the width is captured once and never refreshed afterwards.
	 */
	int screenSize = getWidth(getContext());
	private ImageDownloaderExternal imageDownloaderExternal;
	private ESEventHandlers eventHandlers;
	/**
	 * These three maps are held by reference and handed to every row's container, so all rows read
	 * and write the same map objects.
	 */
	private Map<Integer, Integer> mapCat;
	private Map<Integer, List<ESPackageNew>> mapNews;
	private Map<Integer, String> mapNewsCalling;
	private AQuery aq;
	private String omHomeOrRefresh;
	
	
	public ESPaquetesAdapter(Context context, int layoutResourceId, List<ESPackageCategory> categorias, ImageDownloaderExternal imageDownloaderExternal, 
			ESEventHandlers eventHandlers, Map<Integer, Integer> mapCat, Map<Integer, List<ESPackageNew>> mapNews, Map<Integer, String> mapNewsCalling, AQuery aq,
			String omHomeOrRefresh) {
		super(context, layoutResourceId, categorias);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.categorias = categorias;
		this.imageDownloaderExternal = imageDownloaderExternal;
		this.eventHandlers = eventHandlers;
		this.mapCat = mapCat;
		this.mapNews = mapNews;
		this.mapNewsCalling = mapNewsCalling;
		this.aq = aq;
		this.omHomeOrRefresh = omHomeOrRefresh;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PackageHolderCategory holder = null;

		if (row == null) {
			// The context must be an Activity, or this cast throws the first time a row is
			// inflated.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new PackageHolderCategory();
			holder.tvCatTitle = (TextView) row.findViewById(R.id.tvHeader);
			holder.strCatDescription = "";
			holder.llCatNews = (HorzListView) row.findViewById(R.id.llTr);
			holder.llTrCatCustom = (LlTrCustom) row.findViewById(R.id.llTrCustom);
			holder.pbCatProgress = (ProgressBar) row.findViewById(R.id.pbProgressCategory);
			row.setTag(holder);
		} else {
			holder = (PackageHolderCategory) row.getTag();
		}
		// Looked up again on every bind, recycled rows included, so the holder always points at
		// this row's horizontal list.
		holder.llCatNews = (HorzListView) row.findViewById(R.id.llTr);
		ESPackageCategory cat = getItem(position);
		if (cat != null) {
			holder.tvCatTitle.setText(cat.getCatTitle() + "  ");
			holder.strCatDescription = cat.getCatDescription();
			holder.llTrCatCustom.setCategoryId(cat.getId());
			holder.llTrCatCustom.setHlv(holder.llCatNews);
			holder.llTrCatCustom.setImageDownloaderExternal(imageDownloaderExternal);
			holder.llTrCatCustom.setMapCat(mapCat);
			holder.llTrCatCustom.setMapNews(mapNews);
			holder.llTrCatCustom.setMapNewsCalling(mapNewsCalling);
			holder.llTrCatCustom.setPbProgressCategory(holder.pbCatProgress);
			holder.llTrCatCustom.setEventHandlers(eventHandlers);
			holder.llTrCatCustom.setAq(aq);
			holder.llTrCatCustom.setOmHomeOrRefresh(omHomeOrRefresh);
			// Registration and dispatch happen on every bind, including rebinds of recycled rows.
			eventHandlers.RegisterEvent(holder.llTrCatCustom);
			eventHandlers.DispatchEvent();									
		}
		return row;
	}
	
	public void changeWidth(HorzListView hzlv, int newsSize) {
		ViewGroup.LayoutParams params = hzlv.getLayoutParams();
		// For example, a 480-pixel-wide screen gives 170 per item, so 5 news items make the list
		// 850 pixels wide.
		params.width = getImageSize(this.screenSize) * newsSize;
		hzlv.setLayoutParams(params);
	}
		
	public int getImageSize(int omSize) {
		int size = 100;
		// The cut-off is strict: a width of exactly 470 still gets 100.
		if(omSize>470) {
			size = 170;	
		}
		return size;
	}
	
	@SuppressLint("NewApi")
	public static int getWidth(Context mContext){
    	int width=0;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Above API 12, Display.getSize fills a Point; older versions fall back to the deprecated
        // Display.getWidth.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR1){
        	Point size = new Point();
        	display.getSize(size);
        	width = size.x;
        }else{
        	width = display.getWidth();  // deprecated
        }
        return width;
    }
	
	/**
	 * Views cached in a row's tag so recycled rows skip findViewById; strCatDescription keeps the
	 * description of the category last bound.
	 */
	static class PackageHolderCategory {
		int intCatId;
		String strCatDescription;
		TextView tvCatTitle;
		HorzListView llCatNews;
		LlTrCustom llTrCatCustom;
		ProgressBar pbCatProgress;
	}	
	
	static class PackageHolderNew{
		int intNewId;
		String strNewHiperlink;
		ImageView ivNewImage;
		TextView tvNewTitle;
	}
}
