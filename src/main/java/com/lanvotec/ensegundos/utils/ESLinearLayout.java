/*
 * A LinearLayout that inflates a given layout into itself. In setLL it then looks up the view with
 * id new_lista_horizontal_tr_ll and builds an ESFrameLayout from the same resource id.
 */
package com.lanvotec.ensegundos.utils;

import android.content.Context;
import android.widget.LinearLayout;

import com.lanvotec.ensegundos.R;

public class ESLinearLayout extends LinearLayout{

    Context context;
    int layoutResourceId;
    
    public ESLinearLayout(Context context, int linearLayoutResourceId) {
        super(context);
        this.context = context;
        this.layoutResourceId = linearLayoutResourceId;
        inflate(context, this.layoutResourceId, this);
        setLL(linearLayoutResourceId);
    }
    
    public void setLL(int linearLayoutResourceId){
        LinearLayout ll = (LinearLayout) this.findViewById(R.id.new_lista_horizontal_tr_ll);
        // The frame inflates the same layout again and is not added to any parent here.
        ESFrameLayout flcustom = new ESFrameLayout(context, linearLayoutResourceId);
        System.out.println("setLL: "+linearLayoutResourceId);
    }
}
