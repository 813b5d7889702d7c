/*
 * Shows an inflated layout as a modal overlay on the activity's decor view and records the user's
 * choice for polling through getResult: -1 pending, 1 accepted, 0 declined. setActivity must be
 * called first, and showDialog resets the result and then inflates the layout on the UI thread.
 * The layout needs views tagged "accept", "decline", "checkbox" (a CheckBox) and "checkboxtext",
 * and the checkbox state decides whether accept is enabled. setOrientation sizes the popup and
 * rotates it in portrait, and closeThis fades the overlay out and removes it.
 */
package com.velnenor.areffect.unitydialogplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TermsDialog {
	private Activity mContext;
	private View mPopup;
	private ViewGroup mParent;
	/**
	 * Starts at 0, which is not ORIENTATION_PORTRAIT, so dialogs use the landscape sizing until
	 * rotateDialog sets another value.
	 */
	private int mCurrentOrientation;
	private volatile int mResult = -1;

	@SuppressWarnings("unused")
	public void setActivity(Activity ctx) {
		mContext = ctx;
		mResult = -1;
	}
	
	@SuppressWarnings("unused")
	public void showDialog(final int resId) {
		// Reset on the calling thread before posting, so a poll right after this call already sees
		// -1.
		mResult = -1;
		mContext.runOnUiThread(new Runnable() {
			
			public void run() {
				showDialogImpl(resId);
			}
		});
	}
	
	@SuppressWarnings("unused")
	public void showDialog(final String  resName) {
		mResult = -1;
		mContext.runOnUiThread(new Runnable() {
			
			public void run() {
				// getIdentifier returns 0 for an unknown layout name, and inflating id 0 throws a
				// resource-not-found exception.
				int resId = mContext.getResources().getIdentifier(resName, "layout", mContext.getPackageName());
				showDialogImpl(resId);
			}
		});
	}
	
	/**
	 * Walks the view tree recursively and gives every TextView whose text holds URL spans a
	 * LinkMovementMethod, so those links respond to taps.
	 */
	private void modifyURLSpan(final ViewGroup parent){
		for( int i = 0; i <  parent.getChildCount(); i++){
			View child = parent.getChildAt(i);
			 
			if(child instanceof TextView){
				TextView text = ((TextView)child);
				if(text.getUrls().length > 0){
					text.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
			else if(child instanceof ViewGroup){
				modifyURLSpan((ViewGroup)child);
			}
		}
	}
	
	protected void showDialogImpl(final int resId) {
		LayoutInflater inflater = mContext.getLayoutInflater();
		// A fresh full-window FrameLayout is added straight to the decor view on each show, so it
		// covers the whole window.
		mParent = new FrameLayout(mContext);

		ViewGroup decor = (ViewGroup) mContext.getWindow().getDecorView();

		Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in); 
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

		});
		mParent.startAnimation(animation);
		// Inflated with no root, so the XML root's layout params are dropped; setOrientation
		// supplies them at the end.
		mPopup = inflater.inflate(resId, null);
		decor.addView(mParent);
		mParent.addView(mPopup);
		modifyURLSpan((ViewGroup) mPopup);
		
		// findViewWithTag returns null when a tag is absent, so each of the four tags must exist
		// in the layout or this throws.
		mPopup.findViewWithTag("accept").setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mResult = 1;
				closeThis();
			}
		});

		mPopup.findViewWithTag("decline").setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mResult = 0;
				closeThis();	
			}
		});
		
		// Accept is enabled exactly while the box is checked; the layout decides the starting
		// state.
		mPopup.findViewWithTag("checkbox").setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CheckBox chkBox = (CheckBox)v;
				mPopup.findViewWithTag("accept").setEnabled(chkBox.isChecked());
				
			}
		});
		
		// Tapping the label toggles the checkbox and keeps the accept state in step with it.
		mPopup.findViewWithTag("checkboxtext").setOnClickListener(new OnClickListener() {
			@SuppressLint("ClickableViewAccessibility")
			public void onClick(View v) {
				CheckBox chkBox = (CheckBox) mPopup.findViewWithTag("checkbox");
				chkBox.setChecked(!chkBox.isChecked());
				mPopup.findViewWithTag("accept").setEnabled(chkBox.isChecked());
				
			}
		});

		// Swallow touches so views behind the dialog cannot be used
		mParent.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Applies the stored orientation so a dialog opened after a rotation gets the matching
		// size.
		setOrientation(mCurrentOrientation);
	}

	@SuppressWarnings("deprecation")
	public void setOrientation(int orientation) 
	{
		mCurrentOrientation = orientation;
		Point size = Util.getScreenSize(mContext);		    
		Point dlgSize = new Point();
		
		// In portrait the popup is rotated, so its width comes from the screen height. At
		// 1080x1920 px and density 3, width 1920-120=1800 is capped to 1440, and height is
		// 1080-360=720.
		if(mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			dlgSize.x = size.y - Util.dpToPx(20, mContext) * 2;
			dlgSize.y = size.x - Util.dpToPx(60, mContext) * 2;
			if(dlgSize.x > Util.dpToPx(480,mContext)) {
				dlgSize.x =  Util.dpToPx(480,mContext);
			}

			if(dlgSize.y > Util.dpToPx(400,mContext)) {
				dlgSize.y =  Util.dpToPx(400,mContext);
			}
			
		}
		else {
			// Landscape uses 80dp side and 10dp top margins with 640x480dp caps; at 1920x1080 px
			// and density 3 this gives 1440x1020.
			dlgSize.x = size.x - Util.dpToPx(80, mContext) * 2;
			dlgSize.y = size.y - Util.dpToPx(10, mContext) * 2;
			if(dlgSize.x > Util.dpToPx(640,mContext)) {
				dlgSize.x =  Util.dpToPx(640,mContext);
			}

			if(dlgSize.y > Util.dpToPx(480,mContext)) {
				dlgSize.y =  Util.dpToPx(480,mContext);
			}
		}

		// Centered in the full-window parent; rotation turns around the view's center by default,
		// so the rotated popup stays centered.
		mPopup.setLayoutParams(new FrameLayout.LayoutParams(dlgSize.x, dlgSize.y, Gravity.CENTER));
		if(orientation == Configuration.ORIENTATION_PORTRAIT)
			mPopup.setRotation(270);
		else
			mPopup.setRotation(0);
	}
	
	protected void closeThis() {
		Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		// Captured locally because mParent is nulled below, before the fade-out ends.
		final View parent = mParent;
		animation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation arg0) {
			}

			public void onAnimationRepeat(Animation arg0) {
			}

			public void onAnimationEnd(Animation arg0) {
				removeDialog(parent);
			}
	
		});
		mParent.startAnimation(animation);
		// Detaching the listeners stops taps during the fade-out from changing mResult or closing
		// the dialog twice.
		mPopup.findViewWithTag("accept").setOnClickListener(null);
		mPopup.findViewWithTag("decline").setOnClickListener(null);
		mPopup.findViewWithTag("checkbox").setOnClickListener(null);
		mPopup.findViewWithTag("checkboxtext").setOnClickListener(null);
		mParent = null;
		mPopup = null;
	}
	
	protected void showOtherControls(View parent) {
        ViewGroup decor = (ViewGroup) mContext.getWindow().getDecorView();
        ViewGroup content = (ViewGroup ) decor.findViewById(android.R.id.content);

        decor.removeView(parent);
        int i;
        // Starts at index 1, so the content view's first child is never touched.
        for (i = 1; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(View.VISIBLE);
		}
	}
	
	protected void hideOtherControls(ViewGroup content) {
		int i;
		for (i = 1; i < content.getChildCount(); i++) {
			content.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}
	protected void removeDialog(View parent) {
        ViewGroup decor = (ViewGroup) mContext.getWindow().getDecorView();
        // Runs when the fade-out ends and drops the overlay from the window.
        decor.removeView(parent);
	}

	@SuppressWarnings("unused")
	public int getResult() {
		return mResult;
	}
	
	@SuppressWarnings("unused")
	public void rotateDialog(final int orientation) {
		// Posted to the UI thread because it changes view params; setOrientation uses mPopup, so a
		// dialog must be showing.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				setOrientation(orientation);		
			}
		});
	}
}
