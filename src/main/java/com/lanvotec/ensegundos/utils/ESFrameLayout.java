/*
 * A FrameLayout that inflates a given layout resource into itself on construction and then runs
 * setFL. setFL looks up three child views by fixed ids, builds a wrap-content layout parameter and
 * prints the resource id to standard output.
 */
package com.lanvotec.ensegundos.utils;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.ensegundos.R;

public class ESFrameLayout extends FrameLayout{
    
    Context context;
    int layoutResourceId;
    
    public ESFrameLayout(Context context, int frameLayoutResourceId) {
        super(context);
        this.context = context;
        this.layoutResourceId = frameLayoutResourceId;
        // Passing this as the root attaches the inflated views as children. That must happen
        // before setFL so its findViewById calls can find them.
        inflate(context, this.layoutResourceId, this);
        setFL(frameLayoutResourceId);
    }
    
    public void setFL(int frameLayoutResourceId){
        FrameLayout fl = (FrameLayout) this.findViewById(R.id.new_cuadro_td_fl);
        ImageView iv = (ImageView) this.findViewById(R.id.new_imagen_td_iv);
        TextView tv = (TextView) this.findViewById(R.id.new_titular_td_tv);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        FrameLayout frameLayout = ((FrameLayout) this.findViewById(R.id.new_cuadro_td_fl));
        System.out.println("setFL: "+frameLayoutResourceId);
    }
}
