/*
 * Downloads images over HTTP on a background thread in one of two modes chosen by the constructor.
 * In single mode one URL is saved to cachePath plus filename; after completion that file is
 * decoded and set as an ImageButton background. In list mode each URL is decoded straight into a
 * Bitmap, and the whole list goes to a BitmapsListener. doInBackground forwards to runTask and
 * onPostExecute to handleResult, and the two share the mode flag and the bitmaps list. Both
 * download paths follow 301 and 302 redirects through the Location header and give up on any other
 * non-200 status.
 */
package com.bratanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BitmapDownloadTask extends AsyncTask<String, Void, Boolean> {
	public interface DownloadListener {
		public void onDownloadResult(boolean result, String url);
	}
	public interface BitmapsListener {
		public void onBitmapsLoaded(boolean result, ArrayList<Bitmap> bitmaps);
	}
	public String url;
	public String filename;
	private String cachePath;
	private WeakReference<ImageButton> buttonRef;
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> urlList;
	/**
	 * Selects which branch runTask and handleResult take; each constructor sets it.
	 */
	private boolean singleMode = true;
	private boolean showDirectly;
	private DownloadListener listener;
	private BitmapsListener bitmapsListener;
	
	/**
	 * Single mode: cachePath and filename are joined by plain concatenation, so cachePath should
	 * end with a separator.
	 */
	public BitmapDownloadTask(String url, String filename, String cachePath){
		this.url = url;
		this.filename = filename;
		this.cachePath = cachePath;
		singleMode = true;
	}

	/**
	 * List mode; the context argument is not stored.
	 */
	public BitmapDownloadTask(Context context, ArrayList<String> bitmapUrlArray){
		urlList = bitmapUrlArray;
		singleMode = false;
	}


			
	/**
	 * Use this instead of start when a button should receive the image. The button is held weakly
	 * so that a destroyed view can be collected before the download finishes.
	 */
	public void startLoad(ImageButton button, boolean isShowDirectly)
	{
		this.buttonRef = new WeakReference<ImageButton>(button);
		this.showDirectly = isShowDirectly;
		execute();
	}

	public void start(){
		execute();
	}

	public void setBitmapsListener(BitmapsListener l){
		this.bitmapsListener = l;
	}
	
	/**
	 * Runs on the background thread. In list mode the bitmaps list keeps one entry per URL in
	 * order, with null for a failed download, so positions match urlList. The result is true
	 * whenever urlList was non-empty, even if every individual download failed.
	 */
	protected Boolean runTask(final String... params){
		Boolean ret = false;
		if(singleMode){
			Logger.logInfo("startDownloadTask for " + filename);
			Logger.logInfo("url : "+this.url + ", filename : "+ this.filename);
			ret = downloadFile(url, filename);
			// A DownloadListener, if present, is called here on the background thread, not the UI
			// thread.
			if(listener != null){
				listener.onDownloadResult(ret, url);
			}
		}else{
			Logger.logInfo("bitmap download task start");
			bitmaps = new ArrayList<Bitmap>();
			if(urlList.size() > 0){
				Logger.logInfo("Bitmap array count : " + urlList.size());
				for(int i = 0 ; i < urlList.size() ; i++){
					Logger.logInfo(i + " bitmap download ----------------------------------------" + urlList.get(i));
					Bitmap img = downloadBitmap(urlList.get(i));
					Logger.logInfo("--");
					bitmaps.add(img);
					if(img != null){
						Logger.logInfo("width : " + img.getWidth() + ", height : " + img.getHeight());
						// Used only to log the aspect ratio: a 1920x1080 image gives gcd 120,
						// logged as 16:9.
						int max = CommonUtils.gcd(img.getWidth(), img.getHeight());
						int x = img.getWidth() / max;
						int y = img.getHeight() / max;
						Logger.logInfo(x + ":" + y+" image.");
						Logger.logInfo(i + " bitmap put in array complete");
					}
				}
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	/**
	 * Reads the whole response body into memory first, so the output file is opened only after the
	 * full body has arrived.
	 */
	private boolean downloadFile(String url, String filename) {
		HttpURLConnection conn = null;
		try {
			URL mUrl = new URL(url);
			conn = (HttpURLConnection) mUrl.openConnection(); 
			conn.setReadTimeout(500);
			conn.setDoInput(true);
			conn.connect();
			int status = conn.getResponseCode();

			// Loops because a redirect target may itself redirect; any status other than 200, 301
			// or 302 ends the download with false.
			while(status!=HttpURLConnection.HTTP_OK){
				if(status != HttpURLConnection.HTTP_MOVED_TEMP && status != HttpURLConnection.HTTP_MOVED_PERM){
					return false;
				}

				String newUrl = conn.getHeaderField("Location");
				conn.disconnect();
				conn = (HttpURLConnection) new URL(newUrl).openConnection();
				status = conn.getResponseCode();
			}

			InputStream inputStream = new BufferedInputStream(conn.getInputStream());
			if(inputStream != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            byte[] buf = new byte[1024];
	            String filePath = cachePath + filename;
	            int cnt = 0;
	            				

	            while ((cnt = inputStream.read(buf)) != -1) {
	                bos.write(buf, 0, cnt); 
	            }
	            bos.close();
	            inputStream.close();
	            byte[] response = bos.toByteArray();
	            
	            try (FileOutputStream fos = new FileOutputStream(filePath)) {
	            	fos.write(response);
	            }

	            return true;
			}
	   
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally {
			// 연결은 성공이든 실패든 끊는다
			if(conn != null) conn.disconnect();
		}
	 
		return false;
	}

	/**
	 * Returns null for a non-redirect error status, for an exception, or when BitmapFactory cannot
	 * decode the data.
	 */
	private Bitmap downloadBitmap(String src){
		Bitmap myBitmap = null;
		HttpURLConnection conn = null;
		try
		{
			URL mUrl = new URL(src);
			conn = (HttpURLConnection) mUrl.openConnection(); 
			conn.setReadTimeout(500);
			conn.setDoInput(true);
			conn.connect();
			
			int status = conn.getResponseCode();
			
			while(status!=HttpURLConnection.HTTP_OK)
			{
				if (status == HttpURLConnection.HTTP_MOVED_TEMP || status == HttpURLConnection.HTTP_MOVED_PERM)
				{
					// get redirect url from "Location" header field
					String newUrl = conn.getHeaderField("Location");
					// open the new connection again
					conn.disconnect();
					conn = (HttpURLConnection) new URL(newUrl).openConnection();

					status = conn.getResponseCode();
				}
				else
				{
					return null;
				}
			} 
			InputStream in = conn.getInputStream();
			myBitmap = BitmapFactory.decodeStream(in);
			in.close();
			return myBitmap;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// 연결은 성공이든 실패든 끊는다
			if(conn != null) conn.disconnect();
		}
	}

	/**
	 * Runs on the UI thread. In single mode the file just written is decoded from disk, and
	 * nothing happens if the download failed or the button was collected. In list mode the
	 * listener gets the result flag and the list, which may contain nulls.
	 */
	protected void handleResult(Boolean result) {
		Logger.logInfo("finish Download Task for " + filename);

		if(singleMode){
			if(buttonRef != null){
				Logger.logInfo("Button reference not null!!");
				ImageButton button = buttonRef.get();				
				if(result && button != null){
					//----- file write complete
					Bitmap bitmap = decodeFile(cachePath + filename);
					button.setBackgroundDrawable(new BitmapDrawable(bitmap));
					if(showDirectly)
					{
						button.setVisibility(View.VISIBLE);
						Logger.logDebug("Button visible");
					}
				}
			} else {
				Logger.logInfo("Button reference null!!");
			}
		} else{
			Logger.logInfo("------------------------------Bitmap download finished");
			if(bitmapsListener != null){
				bitmapsListener.onBitmapsLoaded(result, bitmaps);
			}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be decoded; errors while closing are logged
	 * and ignored.
	 */
	public static Bitmap decodeFile(final String path){
		Bitmap	bitmap = null;
		InputStream	is = null;
		try {
			is = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
				is = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e){
			e.printStackTrace();
		}
		return	bitmap;
	}

	@Override
	protected void onPostExecute(Boolean o){
		handleResult(o);
	}

	@Override
	protected Boolean doInBackground(String... os){
		return runTask(os);
	}
}
