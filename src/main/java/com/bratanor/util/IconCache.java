/*
 * Keeps downloaded icons in a folder under the app cache directory and applies them to
 * ImageButtons. The folder path is computed once, stored in the "cache_path_new" preference, and
 * read back by later instances. loadIcon uses the cached file when present; otherwise it starts a
 * single-mode BitmapDownloadTask that writes into the same folder and sets the button itself.
 * downloadBitmaps starts a list-mode task and passes its bitmaps on to the BitmapsReadyListener.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.util.ArrayList;

public class IconCache implements BitmapDownloadTask.BitmapsListener, BitmapDownloadTask.DownloadListener
{
	public interface UrlResultListener {
		public void onUrlResult(boolean result, String url);
	}
	public interface BitmapsReadyListener {
		public void onBitmapsReady(ArrayList<Bitmap> list);
	}
	private Context context;
	private String cachePath = null;
	private UrlResultListener listener;
	private BitmapsReadyListener bitmapsListener;
	
	/**
	 * Once stored, the preference value is used even if it no longer matches the current cache
	 * directory.
	 */
	public IconCache(Context context){
		this.context = context;
		if(CommonUtils.getPreference(this.context, "cache_path_new").equals("")){
			cachePath = this.context.getCacheDir().getAbsolutePath()+"/icon/";
			CommonUtils.putPreference(this.context, "cache_path_new", cachePath);
		} else {
			cachePath = CommonUtils.getPreference(this.context, "cache_path_new");
		}
		ensureFolderExists();
	}

	public void setBitmapsListener(BitmapsReadyListener l){
		this.bitmapsListener = l;
	}
	
	/**
	 * mkdir creates only the last path level, so the parent directory must already exist.
	 */
	private void ensureFolderExists()
	{
		File iconFolder = new File(cachePath);
		if(iconFolder != null && iconFolder.exists() == false)
		{
			Logger.logDebug("folder do not exist, folder path=" + cachePath);
			iconFolder.mkdir();	
		}
		else
		{
			Logger.logDebug("folder exist, folder path=" + cachePath);
		}
	}
	
	public boolean loadIcon(String url, ImageButton button, boolean isShowDirectly)
	{
		if(url == null || url.equals("")){
			return false;
		}
		
		int index = url.lastIndexOf("/");
		String filename = url.substring(index+1);
		File file =  new File(cachePath+filename);
		if(file != null && file.exists()){
			final Bitmap bitmap = BitmapDownloadTask.decodeFile(cachePath + filename);
			if(button != null){
				button.setBackgroundDrawable(new BitmapDrawable(bitmap));
				if(isShowDirectly){
					button.setVisibility(View.VISIBLE);
				}
			}			
			return true;
		}
		
		BitmapDownloadTask task = new BitmapDownloadTask(url, filename, cachePath);
		task.startLoad(button, isShowDirectly);
		
		return false;
	}
	
	/**
	 * Results go to the anonymous listener here, which forwards them even when the result flag is
	 * false. Always returns 0.
	 */
	public int downloadBitmaps(ArrayList<String> bitmapUrlArray){
		BitmapDownloadTask task = new BitmapDownloadTask(context, bitmapUrlArray);
		task.setBitmapsListener(new BitmapDownloadTask.BitmapsListener(){
			@Override
			public void onBitmapsLoaded(boolean result, ArrayList<Bitmap> bitmapArray) {
				if(bitmapsListener != null){
					bitmapsListener.onBitmapsReady(bitmapArray);
				}
			}
		});
		task.start();
		
		return 0;
	}

	@Override
	public void onDownloadResult(boolean result, String url) {
		if(listener != null){
			listener.onUrlResult(result, url);
		}
	}

	/**
	 * Forwards only results whose flag is true.
	 */
	@Override
	public void onBitmapsLoaded(boolean result, ArrayList<Bitmap> bitmapArray) {
		if(result == true && bitmapsListener != null){
			bitmapsListener.onBitmapsReady(bitmapArray);
		}
	}
}
