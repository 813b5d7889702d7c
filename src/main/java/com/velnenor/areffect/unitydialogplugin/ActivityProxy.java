/*
 * Extends the Unity player activity so callers can open an image picker or camera capture in
 * another app and then poll for the decoded picture. The pickImage variants start an activity for
 * result, and onActivityResult decodes the returned URI into a bitmap, flips it vertically, and
 * stores its ARGB pixels with width and height. getResult turns true only after all three are
 * filled, so pixels should be read once it reports true. Keyboard-locale checks and toast helpers
 * that post to the UI thread are also provided.
 */
package com.velnenor.areffect.unitydialogplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ActivityProxy extends UnityPlayerActivity{
	
	private Context mCtx;
	/**
	 * Written last after a successful decode; because it is volatile, a thread that reads true
	 * also sees the pixel array and size written before it.
	 */
	private volatile boolean mResult = false;
	private int[] mPixels = null;
	private int mWidth = 0;
	private int mHeight = 0;
	private final static int GALLERY_INTENT_CALLED 			= 0;
	private final static int GALLERY_KITKAT_INTENT_CALLED 	= 1;
	private Toast mToast = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
    	
    	
    	// Kept so the toast Runnable can build a Toast from this activity.
    	mCtx = this;
    	
    }
    
    @SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled pick or a result without a URI leaves the previous result untouched.
    	if ((resultCode == RESULT_OK) && (data != null) && (data.getData() != null)) {
    		
	    	// Clearing first means a decode that throws leaves getResult false with no stale
	    	// pixels from an earlier pick.
	    	clearPickImageResult();
	    	
			Uri originalUri = data.getData();
			if ( requestCode == GALLERY_KITKAT_INTENT_CALLED) {
				final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			
			try {
				//Decode the URI to a Bitmap
				Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), originalUri);
						
				mWidth = bmp.getWidth();
				mHeight = bmp.getHeight();
				
				//Now flip the image vertically
				Matrix mtx = new Matrix();
				// Mirrors rows, so pixel row 0 comes from the bottom source row; for a 3-row
				// image, output row 0 is source row 2.
				mtx.preScale(1.0f, -1.0f);
				bmp = Bitmap.createBitmap(bmp, 0, 0, mWidth, mHeight, mtx, true);
				
				//Copy the flipped image out as ARGB ints
				mPixels = new int[mWidth * mHeight];
				// Stride equals mWidth, so rows are packed back to back; a 640x480 image fills all
				// 307200 ints.
				bmp.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
				
				mResult = true;
			} catch (FileNotFoundException e) {
				// On failure the cleared state stays, so getResult keeps returning false.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    @SuppressWarnings("unused")
	public  boolean getResult() {
    	return mResult;
    }
    
    @SuppressWarnings("unused")
	public int[] getPickImagePixels() {
    	return mPixels;
    }
    
    @SuppressWarnings("unused")
	public int getPickImageWidth() {
    	return mWidth;
    }
    
    @SuppressWarnings("unused")
	public int getPickImageHeight() {
    	return mHeight;
    }
    
    @SuppressWarnings("unused")
	public void clearPickImageResult() {
    	mResult = false;
    	mPixels = null;
    	mWidth = 0;
    	mHeight = 0;
    }
    
    @SuppressLint("InlinedApi")
	@SuppressWarnings("unused")
	public void pickImage() {
    	Intent i = new Intent(); 
    	
    	 i.setAction(Intent.ACTION_GET_CONTENT);
    	 i.setType("image/*");
    	 
    	 // The intent is limited to one package; if nothing there handles it,
    	 // startActivityForResult throws and the generic picker is opened instead.
    	 i.setPackage("com.velnenor.androidapp.cameraaddon.stickercreator");
    	 try {
    		 startActivityForResult(i, GALLERY_KITKAT_INTENT_CALLED);
    	 } catch (Exception e) {
			 gotToPlayApp();
    	 }
    	 
    }
	
	@SuppressLint("InlinedApi")
	@SuppressWarnings("unused")
	public void pickImage(boolean newFlag) {
		// False falls back to the gallery pick; true asks the same package for a camera capture,
		// with the same fallback.
		if (!newFlag) {
			pickImage();
		}
		else {
			Intent i = new Intent();
			i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

			i.setPackage("com.velnenor.androidapp.cameraaddon.stickercreator");
			try {
				startActivityForResult(i, GALLERY_KITKAT_INTENT_CALLED);
			} catch (Exception e) {
				gotToPlayApp();
			}
		}
	}
	
    @SuppressLint("InlinedApi")
	@SuppressWarnings("unused")
	public void gotToPlayApp()
    {
		// With no package set, the system picks any app that returns image content; if even that
		// fails, only a stack trace is printed and no result arrives.
		Intent showImagePicker = new Intent();
		showImagePicker.setType("image/*");
		showImagePicker.setAction(Intent.ACTION_GET_CONTENT);
		try {
			startActivityForResult(showImagePicker, GALLERY_KITKAT_INTENT_CALLED);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
    }
	
	@SuppressWarnings("unused")
	public boolean isLocaleSupported() {
		// Language prefixes matched against the current keyboard subtype's locale.
		final String[] UNSUPPORTED_LOCALE_LIST = new String[] {
				"ar",	// Arabic
				"bn",	// Bengali
				"fa",	// Persian
				"hi",	// Hindi
				"hy",	// Armenian
				"iw",	// Hebrew
				"ka",	// Georgian
				"kn",	// Kannada
				"ml",	// Malayalam
				"mr",	// Marathi
				"ta",	// Tamil
				"te",	// Telugu
				"th",	// Thai
		};
	    boolean supported = true;		
	    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // With no input method manager or no current subtype, the locale is reported as supported.
        if (imm != null && imm.getCurrentInputMethodSubtype() != null){
        	String locale = imm.getCurrentInputMethodSubtype().getLocale();
        	supported = true;
			for (String unsLoc : UNSUPPORTED_LOCALE_LIST) {
				// Prefix match, so a subtype locale such as "hi_IN" matches "hi" and marks it
				// unsupported.
				if(locale.startsWith(unsLoc)) {
					supported = false;
				}
			}
        }
		return supported;
	}
	
	public void showToast(final String text, final int duration)
	{
		runOnUiThread(new Runnable() {
			
			public void run() {
				// The latest toast is kept so cancelToast can dismiss it.
				mToast = Toast.makeText(mCtx, text, duration);
				mToast.show();
			}
		});
	}
	
	@SuppressWarnings("unused")
	public void cancelToast() {
		runOnUiThread(new Runnable() {
			
			public void run() {
				// Null until showToast has run once; only the most recent toast is cancelled.
				if (mToast != null)
					mToast.cancel();
			}
		});
	}

}
