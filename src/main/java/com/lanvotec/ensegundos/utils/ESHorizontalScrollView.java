/*
 * A HorizontalScrollView that inflates a given layout into itself and then runs setHSV. setHSV
 * finds the inner scroll view with id hsvTr, inflates a button and a linear layout, puts the
 * button into the linear layout and that layout into the scroll view, and prints the views.
 */
package com.lanvotec.ensegundos.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.lanvotec.ensegundos.R;

public class ESHorizontalScrollView extends HorizontalScrollView{

    Context context;
    int layoutResourceId;
    
    public ESHorizontalScrollView(Context context, int horizontalScrollViewResourceId) {
        super(context);
        this.context = context;
        this.layoutResourceId = horizontalScrollViewResourceId;
        inflate(context, this.layoutResourceId, this);
        setHSV(horizontalScrollViewResourceId);
    }
    
    public void setHSV(int horizontalScrollViewResourceId){
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        LayoutInflater inflater=((Activity)context).getLayoutInflater();
        HorizontalScrollView hsv = (HorizontalScrollView) this.findViewById(R.id.hsvTr);
        Button b = (Button) inflater.inflate(R.layout.button, null);
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.trlayout, null);
        ll.addView(b);
        // A HorizontalScrollView accepts only one direct child, so this throws if hsvTr already
        // holds one, for example on a second call.
        hsv.addView(ll);
        System.out.println("b");
        System.out.println(b);
        System.out.println("ll");
        System.out.println(ll);
        System.out.println("hsvTr");
        System.out.println(hsv);
        System.out.println("hsvTr");
        System.out.println(hsv);
        System.out.println("setHSV: "+horizontalScrollViewResourceId);
    }
}
