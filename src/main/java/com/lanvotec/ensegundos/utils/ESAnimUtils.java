/*
 * Static helpers that build and start view animations: fades, slides, a scale down to nothing and
 * a near-instant move that goes nowhere. The fade methods funnel into startAnimation, which
 * attaches an optional listener, starts the animation and then applies the requested visibility.
 * The get and shrink methods only return configured animations for the caller to start.
 */
package com.lanvotec.ensegundos.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class ESAnimUtils {  
    /**
     * The listener is attached before the animation starts so that it receives the start event.
     * The visibility is applied right after the start, not when the animation ends.
     */
    public static void startAnimation(View view, Animation animation, int visibility, Animation.AnimationListener animationListener){
        if ( animationListener != null) 
            animation.setAnimationListener(animationListener);
        view.startAnimation(animation);
        view.setVisibility(visibility);
   }
    
    /**
     * Fades from transparent to opaque over duration ms after a start delay of start ms. The
     * listener may be null.
     */
    public static void fadeInItem(View item, int duration, int start, int visibility, Animation.AnimationListener animationListener){
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(duration);
        alpha.setStartOffset(start);
        startAnimation(item, alpha, visibility, animationListener);      
   }
   
   public static void fadeItem(View item, int duration, int start, int visibility, Animation.AnimationListener animationListener){
       // The opposite of fadeInItem: it goes from opaque to transparent, with the same duration
       // and start offset in milliseconds.
       AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
       alpha.setDuration(duration);
       alpha.setStartOffset(start);
       startAnimation(item, alpha, visibility, animationListener);         
   }
   
   /**
    * A translation of zero on both axes lasting 1 ms, so starting it leaves the view where it is.
    */
   public static Animation getIdentityAnimation(){
        TranslateAnimation newAnim = new TranslateAnimation(0,0,0,0);
        newAnim.setDuration(1);
        return newAnim;
   }

   public static void fadeItems(int duration, int start, int visibility, View[] items){
       // One animation object is shared by all the views, so they all run on the same timing.
       AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
       alpha.setDuration(duration);
       alpha.setStartOffset(start);
       for (View item : items) {
           startAnimation(item, alpha, visibility, null);         
       }
   }   
   
   /**
    * from and to are fractions of the view's own width. For example, 1 to 0 slides the view in
    * from one full width to its right. The duration is fixed at 300 ms.
    */
   public static Animation getRelativeHorizontalSlideAnimation(float from,float to) {
       TranslateAnimation newAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, from, 
                           TranslateAnimation.RELATIVE_TO_SELF, to, 
                           TranslateAnimation.RELATIVE_TO_SELF, 0, 
                           TranslateAnimation.RELATIVE_TO_SELF, 0);
       newAnim.setDuration(300);
       return newAnim;
   }
   
   public static Animation getVerticalSlideAnimation(int fromYDelta, int toYDelta, int duration, int offset){
        TranslateAnimation newAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, 
                TranslateAnimation.RELATIVE_TO_SELF, 0, 
                TranslateAnimation.ABSOLUTE, fromYDelta, 
                TranslateAnimation.ABSOLUTE, toYDelta);
        newAnim.setDuration(duration);
        newAnim.setStartOffset(offset);
        return newAnim;
   }
   
   public static ScaleAnimation shrinkWidthAndHeightToZero(int duration) {
       // A pivot at 0.5 of the view's own width and height scales it toward its center, and
       // setFillAfter keeps the zero size after the end.
       ScaleAnimation result = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
       result.setDuration(duration);
       result.setFillAfter(true);
       return result;
   }
}
