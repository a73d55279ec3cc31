package in.dortarix.godel.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Every getter builds a new set and stores it in a shared static field, so an earlier returned set
 * is replaced there by the next call of any getter.
 */
public class AnimationUtil {
	public static AnimationSet mInAnimationSet;
	public static AnimationSet mOutAnimationSet;
	private static final int HORIZONTAL_ANIMATION_DURATION = 300;
	private static final int VERTICAL_OUT_ANIMATION_DURATION = 150;
	private static int VERTICAL_IN_ANIMATION_DURATION = 150;
        
	 /**
     * A custom animation that slides the view in from the bottom
     * while fading it in.
     */
	public static AnimationSet getEntryFromBottomAnimation(){
		// The set is created before the fade is added because addFadeInAnimation writes into
		// mInAnimationSet.
		mInAnimationSet = new AnimationSet(false);
		// Moves from one own height below (Y delta 1.0 relative to self) up to the resting
		// position, with no horizontal movement.
		TranslateAnimation trAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f);
		trAnimation.setFillAfter(true);
		addFadeInAnimation();
		mInAnimationSet.addAnimation(trAnimation);
		// Duration set on the set applies to both the slide and the fade, 150 ms here.
		mInAnimationSet.setDuration(VERTICAL_IN_ANIMATION_DURATION);
		return mInAnimationSet;
	}
	 /**
     * A custom animation that slides the view out to the bottom
     * while fading it out.
     */
	public static AnimationSet getExitToBottomAnimation(){
		mOutAnimationSet = new AnimationSet(false);
		// Moves from the resting position down by one own height.
		TranslateAnimation trAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f);
		trAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setFillAfter(true);	
		mOutAnimationSet.addAnimation(trAnimation);
		mOutAnimationSet.addAnimation(alphaAnimation);
		mOutAnimationSet.setDuration(VERTICAL_OUT_ANIMATION_DURATION);
		return mOutAnimationSet;
	}
	 /**
     * A custom animation that slides the view in from the left
     * while fading it in.
     */
	public static AnimationSet getEntryFromLeftAnimation(){
		// This entry animation is stored in mOutAnimationSet, because addFadeOutAnimation adds to
		// that field.
		mOutAnimationSet = new AnimationSet(false);
		// Starts one own width to the left (X delta -1.0 relative to self) and ends at rest.
		TranslateAnimation trAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		trAnimation.setFillAfter(true);
		// The alpha added here runs from 0 to 1, so this still fades the view in.
		addFadeOutAnimation();
		mOutAnimationSet.addAnimation(trAnimation);
		// Horizontal slides use 300 ms, twice the vertical 150 ms.
		mOutAnimationSet.setDuration(HORIZONTAL_ANIMATION_DURATION);
		return mOutAnimationSet;
	}
	 /**
     * A custom animation that slides the view out to the left
     * while fading it out.
     */
	public static AnimationSet getExitToLeftAnimation(){
		mOutAnimationSet = new AnimationSet(false);
		// Moves from rest to one own width to the left.
		TranslateAnimation trAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,-1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		trAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setFillAfter(true);
		mOutAnimationSet.addAnimation(trAnimation);
		mOutAnimationSet.addAnimation(alphaAnimation);
		mOutAnimationSet.setDuration(HORIZONTAL_ANIMATION_DURATION);
		return mOutAnimationSet;
	}
	 /**
     * A custom animation that slides the view in from the right
     * while fading it in.
     */
	public static AnimationSet getEntryFromRightAnimation(){
		mOutAnimationSet = new AnimationSet(false);
		// Starts one own width to the right and ends at rest.
		TranslateAnimation trAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		trAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setFillAfter(true);
		mOutAnimationSet.addAnimation(trAnimation);
		mOutAnimationSet.addAnimation(alphaAnimation);
		mOutAnimationSet.setDuration(HORIZONTAL_ANIMATION_DURATION);
		return mOutAnimationSet;
	}

	/**
     * A custom animation that slides the view out to the right
     * while fading it out.
     */
	public static AnimationSet getExitToRightAnimation(){
		mOutAnimationSet = new AnimationSet(false);
		// Moves from rest to one own width to the right.
		TranslateAnimation trAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,1.0f,Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT,0.0f);
		trAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setFillAfter(true);
		mOutAnimationSet.addAnimation(trAnimation);
		mOutAnimationSet.addAnimation(alphaAnimation);
		mOutAnimationSet.setDuration(HORIZONTAL_ANIMATION_DURATION);
		return mOutAnimationSet;
	}
	
	/**
	 * adds a fadein alpha animation to mInAnimationSet
	 */

	private static AlphaAnimation addFadeInAnimation(){
		// Fill after keeps the view at full opacity once the set ends.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setFillAfter(true);
		mInAnimationSet.addAnimation(alphaAnimation);
		return alphaAnimation;
	}

	/**
	 * adds a fadein alpha animation to mOutAnimationSet
	 */
	private static void addFadeOutAnimation(){
		// Although named fade out, this alpha goes from 0 to 1 and so fades in.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setFillAfter(true);
		mOutAnimationSet.addAnimation(alphaAnimation);
	}

}
