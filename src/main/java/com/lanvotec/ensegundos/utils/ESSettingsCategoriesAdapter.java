/*
 * Shows each category as a row with its title and a checkbox set from whether the category is
 * shown, and forwards every checkbox toggle, with the category id, to the hosting settings
 * activity. Rows are recycled through a holder stored in the view tag.
 */
package com.lanvotec.ensegundos.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.controllers.ESSettingsCategoriesActivity;
import com.lanvotec.ensegundos.models.ESPackageCategory;

import java.util.List;

public class ESSettingsCategoriesAdapter extends ArrayAdapter<ESPackageCategory> {
	Context context;
	int layoutResourceId;
	List<ESPackageCategory> categorias = null;

	public ESSettingsCategoriesAdapter(Context context, int layoutResourceId, List<ESPackageCategory> categorias) {
		super(context, layoutResourceId, categorias);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.categorias = categorias;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		PackageHolderCategory holder = null;

		if (row == null) {
			// The context must be an Activity, or this cast throws when the first row is inflated.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new PackageHolderCategory();
			holder.tvCatTitle = (TextView) row.findViewById(R.id.tvHeaderSettingsCategories);
			holder.cbCatStatus = (CheckBox) row.findViewById(R.id.cbSettingsCategoriesOnOff);	
			row.setTag(holder);
		} else {
			holder = (PackageHolderCategory) row.getTag();
		}

		// Reads from the same list that was passed to the super constructor.
		ESPackageCategory cat = categorias.get(position);
		if (cat != null) {
			holder.tvCatTitle.setText(cat.getCatTitle());
			// The checkbox's view id is overwritten with the category id so the listener, which
			// receives only the button, can tell which category was toggled.
			holder.cbCatStatus.setId(cat.getId());			
			holder.cbCatStatus.setChecked(cat.getCatShow());
			// A new listener replaces any left from a recycled row; getContext() must be the
			// settings activity or the cast fails on the first toggle.
			holder.cbCatStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					((ESSettingsCategoriesActivity)getContext())
						.saveCategoryClick(buttonView.getId(),buttonView.isChecked());
				}
			});
		}
		return row;
	}

	static class PackageHolderCategory {
		int intCatId;
		CheckBox cbCatStatus;
		TextView tvCatTitle;
	}	
}
