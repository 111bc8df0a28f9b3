/*
 * Adapts a list of news items to rows of a list view. Each row shows the item's title and image,
 * and tapping either one hands the tapped view to the hosting activity's newsClick. Rows are
 * recycled through a holder kept in the row's tag, and images are fetched through the injected
 * downloader.
 */
package com.lanvotec.ensegundos.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lanvotec.ensegundos.R;
import com.lanvotec.ensegundos.controllers.ESPackageActivity;
import com.lanvotec.ensegundos.models.ESPackageNew;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ESNewsAdapterNew extends ArrayAdapter<ESPackageNew> {

    Context context;
    int newsLayoutResourceId, imageSize;
    ImageDownloaderExternal imageDownloaderExternal;
    DisplayImageOptions displayImageOptions;
    ImageLoader imageLoader;
    AQuery aq;
    
    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    static class PackageHolderNew {
        ImageView ivNewImage;
        TextView tvNewTitle;
        ProgressBar pbNewProgress;
        String strNewHiperlink;
        int intNewId;
    }

    public ESNewsAdapterNew(Context context, int layoutResourceId, List<ESPackageNew> objects, 
                            ImageDownloaderExternal imageDownloaderExternal, int imageSize, 
                            DisplayImageOptions displayImageOptions, ImageLoader imageLoader, AQuery aq) {
        // ArrayAdapter keeps the list, and getItem reads from it by position.
        super(context, layoutResourceId, objects);   
        this.imageDownloaderExternal = imageDownloaderExternal; 
        this.context = context;
        this.newsLayoutResourceId = layoutResourceId;
        this.imageSize = imageSize;
        this.displayImageOptions = displayImageOptions;
        this.imageLoader = imageLoader;
        this.aq = aq;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;                                                      //Layout rowlayoutnews
        // Reads the item for this position; a recycled row may have shown a different item before.
        final ESPackageNew pk = getItem(position);
        PackageHolderNew holder = null;
        
        // convertView is null when the list has no row to reuse, so only then is a row inflated
        // and its holder built.
        if(row == null)
        {
            //En vez de crear una nueva fila....
            row = View.inflate(getContext(), R.layout.rowlayoutnews, null);
            
            holder = new PackageHolderNew();
            holder.tvNewTitle = (TextView) row.findViewById(R.id.tvNews);       //Title in rowlayoutnews
            holder.ivNewImage = (ImageView) row.findViewById(R.id.ivNews);     //Image in rowlayoutnews
            holder.pbNewProgress = (ProgressBar) row.findViewById(R.id.pbProgress);

            //Establece etiqueta para esta vista
            row.setTag(holder);
        }
        else
        {
            //Recoger la etiqueta de la vista reutilizada...
            holder = (PackageHolderNew)row.getTag();
        }

            // The title and image views take the item's id as their view id, so the click handler
            // can tell which item was tapped from v.getId(). This overwrites the layout ids, which
            // is why later lookups go through the holder and not findViewById.
            holder.tvNewTitle.setId(pk.getId());//<-- get the "id" 
            holder.tvNewTitle.setText(pk.getNewTitle());//<-- get the news titles     
          

            holder.ivNewImage.setId(pk.getId());
            // Clicks cast the adapter's context to ESPackageActivity, so the context must be that
            // activity or the click throws ClassCastException. Each bind sets a new listener that
            // replaces the previous one.
            holder.ivNewImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    ((ESPackageActivity)getContext()).newsClick(v);   
                }
            });
            holder.tvNewTitle.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                   ((ESPackageActivity)getContext()).newsClick(v);
                }
             });

            // An image is fetched only for a non-empty URL; otherwise a recycled row drops the earlier
            // item's image and pending download. A failing download is logged and the row is still
            // returned.
            if(pk.getNewImage() != null && !pk.getNewImage().isEmpty())
            {
                try{
                    imageDownloaderExternal.download(pk.getNewImage(), holder.ivNewImage);
                }catch(Exception e){
                    e.printStackTrace();
                }            
            }
            else
            {
                holder.ivNewImage.setTag(null);
                holder.ivNewImage.setImageDrawable(null);
            }
        
        //Se devuelve la fila con los elementos establecidos
        return row;
    }
}
