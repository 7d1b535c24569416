/*
 * Keeps one sprite sheet, downloaded from the first URL given, and slices it into ten digit images
 * and three frame images. loadBitmaps starts the download and the slicing runs in the IconCache
 * listener, so until that callback fires the digit list is empty and the frames are null, and
 * getBitmap returns null. getBitmap stitches digits side by side for a number, or returns a frame,
 * and scales the result to the screen density.
 */
package com.bratanor.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bratanor.util.IconCache;
import com.bratanor.util.Logger;

import java.util.ArrayList;

public class ExtensionBitmaps {

	/**
	 * Cell sizes in source pixels: digit i sits at x = i * 14 in the top row, and frames start at
	 * x 0 on rows 1 to 3 (y = 28, 56, 84).
	 */
	private int digitWidth = 14;
	private int digitHeight = 28;
	private int frame1Width = 52;
	private int frame2Width = 106;
	private int frame3Width = 96;
	private String url;
    /**
     * Output size is source size * density / 2; a 14x28 digit on a density 3.0 screen becomes
     * 21x42.
     */
    private int scaleDivisor = 2;

	private Bitmap sourceBitmap;
	private ArrayList<Bitmap> digitBitmaps;
	private Bitmap frame1Bitmap;
	private Bitmap frame2Bitmap;
	private Bitmap frame3Bitmap;

	public ExtensionBitmaps() {
		url = "";
		sourceBitmap = null;
		digitBitmaps = new ArrayList<>();
		frame1Bitmap = null;
		frame2Bitmap = null;
		frame3Bitmap = null;
	}

	public void setUrl(String str) {
		// Only the first non-empty URL sticks; later calls are ignored.
		if (str != null && !str.equals("") && url.equals("")) {
			url = str;
		}
	}

	public boolean hasUrl() {
		if (url != null && !url.equals("")) {
			return true;
		} else {
			return false;
		}
	}

	public void loadBitmaps(final Context mContext) {
		IconCache downloader = new IconCache(mContext);
		downloader.setBitmapsListener(new IconCache.BitmapsReadyListener() {
			@Override
			public void onBitmapsReady(ArrayList<Bitmap> bitmapWrap) {
				Logger.logInfo("setBitmap Text Image onBitmapDownloadFinished : " + bitmapWrap.size());
				if (bitmapWrap != null && bitmapWrap.size() > 0) {
					// The first row of the source image holds the ten digits, the next rows hold the frames
					sourceBitmap = bitmapWrap.get(0);
					// A crop that throws is logged and skipped, so a sheet narrower than 140 px
					// yields fewer than ten entries. The list is never cleared, so a second load
					// appends, and lookups by digit value keep hitting the first set.
					for(int i = 0; i < 10; i++) {
						try {
							digitBitmaps.add(Bitmap.createBitmap(sourceBitmap, 
									i * digitWidth, 0, digitWidth, digitHeight));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						frame1Bitmap = Bitmap.createBitmap(sourceBitmap, 
								0, digitHeight * 1, frame1Width, digitHeight);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						frame2Bitmap = Bitmap.createBitmap(sourceBitmap, 
								0, digitHeight * 2, frame2Width, digitHeight);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						frame3Bitmap = Bitmap.createBitmap(sourceBitmap, 
								0, digitHeight * 3, frame3Width, digitHeight);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		ArrayList<String> urls = new ArrayList<>();
		urls.add(url);
		downloader.downloadBitmaps(urls);
	}
	
	// type 10 draws the digits of number; 100, 1000 and 1001 return the frames
	public Bitmap getBitmap(Context mContext, int type, String number) {
		Bitmap bm = null;
		try {
			if(type == 10) {
				if(digitBitmaps.size() > 0) {
					ArrayList<Bitmap> mBitmap = new ArrayList<Bitmap>();
					for(int i = 0; i < number.length(); i++) {
						// Each character must be a digit; anything else, such as the "-" in "-1"
						// or the ":" in "0:05", throws, the outer catch swallows it, and the
						// method returns null.
						int temp = Integer.valueOf(number.substring(i, i + 1));
						try {
							mBitmap.add(Bitmap.createBitmap(digitBitmaps.get(temp), 
									0, 0, digitWidth, digitHeight));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(mBitmap.size() > 0) {
						bm = concatBitmaps(mBitmap);
					}
				}
			}else if(type == 100) {
				bm = frame1Bitmap;
			}else if(type == 1000) {
				bm = frame2Bitmap;
			}else if(type == 1001) {
				bm = frame3Bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Scaling runs only when something was found; for "12" the 28x28 strip stays 28x28 at
		// density 2.0.
		if(bm != null) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int width = bm.getWidth();
			int height = bm.getHeight();
			bm = Bitmap.createScaledBitmap(bm,
					(int)(width * density / scaleDivisor),
					(int)(height * density / scaleDivisor), true);
		}
		return bm;
	}

	private Bitmap concatBitmaps(ArrayList<Bitmap> bitmaps) {
		int totalWidth = 0;
		for(int i = 0; i < bitmaps.size(); i++) {
			// Each digit is digitWidth wide, so "305" gives a 42 px wide strip, filled left to
			// right at 14 px steps.
			totalWidth += bitmaps.get(0).getWidth();
		}
		Bitmap bmOverlay = Bitmap.createBitmap(totalWidth, digitHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmOverlay);
		Paint paint = new Paint();
		for(int i = 0; i < bitmaps.size(); i++) {
			canvas.drawBitmap(bitmaps.get(i), i * digitWidth, 0, paint);
		}
		return bmOverlay;
	}
}
