/*
 * Runs one GET through a shared Cronet engine and reports its outcome to a Handler as a single
 * Message. The constructor builds and starts the request. Cronet then runs the inner callback on
 * this request's own single-thread executor: it follows redirects, reads the body into memory,
 * stores cookies and calls notifyResult. A Timer cancels the request if no response has started
 * within BratanorConfig.defaultTimeout, and that cancel comes back through onCanceled. Failures,
 * cancels and exceptions during setup are all reported as status -300.
 */
package com.bratanor.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bratanor.video.BratanorConfig;
import com.bratanor.util.CommonUtils;
import com.bratanor.util.Logger;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.net.CronetEngine;
import org.chromium.net.CronetException;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

public class CronetRequest 
{

	/**
	 * Copied into arg1 of the result Message so the receiver can tell requests apart. The value
	 * 1700 also adds the extra referrer headers.
	 */
	private int requestId;
	private Context context;
	/**
	 * Receiver of the one result Message. notifyResult sets it to null after use.
	 */
	private Handler handler;

	/**
	 * Fires once after defaultTimeout to cancel urlRequest. It is cancelled in onResponseStarted
	 * or when a result is sent.
	 */
	private Timer timeoutTimer;

	/**
	 * Null until built. The timer task checks it before cancelling.
	 */
	private UrlRequest urlRequest;

	private static CronetEngine cronetEngine;	// 모든 요청이 함께 쓰는 엔진
	private ExecutorService executor;			// 이 요청의 콜백 스레드, 결과를 알린 뒤 종료

	public CronetRequest(Context context, int currentRequest, String url, Handler handler) 
	{
		this.handler = handler;

		this.requestId = currentRequest;
		this.context = context;

		timeoutTimer = new Timer();

		Logger.logInfo("%%%%%%%%%%%%%%%%%%%%%%%%% User agent!! " + BratanorConfig.USER_AGENT);

		try
		{
			Logger.logInfo("BKCronetRequest URL : " + url);

			// One CronetEngine, with HTTP/2 on and the HTTP cache off, is built for the first request
			// and serves every later one.
			synchronized (CronetRequest.class)
			{
				if (cronetEngine == null)
				{
					CronetEngine.Builder engine = new CronetEngine.Builder(context.getApplicationContext());
					engine.enableHttp2(true);
					engine.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISABLED, 0);
					engine.setUserAgent(BratanorConfig.USER_AGENT);

					cronetEngine = engine.build();
				}
			}
			
			// A new single thread for each request runs the callbacks one after another, so
			// responseBody is written from that one thread only. notifyResult shuts it down.
			executor = Executors.newSingleThreadExecutor();
			UrlRequest.Builder builder = cronetEngine.newUrlRequestBuilder(url, new CronetCallback(),
													executor);
			builder.disableCache();

			builder.setHttpMethod("GET");

			// Request 1700 sends the vendor URL under both spellings, "referrer" and "Referer".
			if (requestId == 1700)
			{
				builder.addHeader("referrer", "http://sdk.vendor.example/" + BratanorConfig.extraAgent);
				builder.addHeader("Referer", "http://sdk.vendor.example/" + BratanorConfig.extraAgent);
			}

			// Cookies stored from earlier responses are sent back. A null or empty string adds no
			// header.
			String cookieString = CommonUtils.getCookie(context);

			if (cookieString != null && !cookieString.equals(""))
			{
				builder.addHeader("Cookie", cookieString);
			}

			urlRequest = builder.build();

			// Cancel the request if no response has started before the timeout. It is scheduled
			// before the start, since a request that ends at once cancels the timer.
			timeoutTimer.schedule(new TimerTask(){
				public void run(){
					if (urlRequest != null)
						urlRequest.cancel();
				}
			}, BratanorConfig.defaultTimeout);
			urlRequest.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception while building or starting is reported as -300. The executor may still
			// be null here, which notifyResult allows.
			notifyResult(0, -300, "");
		}
	}

	/**
	 * Sends what 1 with the body in obj, or what 0 with the status in arg2, and arg1 is always
	 * requestId. Clearing handler afterwards makes every later call a no-op, so only the first
	 * outcome is delivered. The request has ended then, so its timeout timer and callback thread
	 * are let go.
	 */
	private void notifyResult(int what, int arg2, String obj)
	{
		// Timer.cancel may be called more than once; later calls do nothing, so the timeout path
		// and the result path can both reach it.
		timeoutTimer.cancel();
		if (executor != null)
			executor.shutdown();

		if (handler != null)
		{
			Message msg = new Message();
	        msg.what = what;
	        msg.arg1 = requestId;
	        if (what == 1)
	        	msg.obj = obj;
	        else
	        	msg.arg2 = arg2;

	        handler.sendMessage(msg);
		}

        handler = null;
	}

	/**
	 * Cronet calls these in order: onResponseStarted starts the first read, and each
	 * onReadCompleted appends the bytes and asks for more. The request then ends in onSucceeded,
	 * onFailed or onCanceled.
	 */
	class CronetCallback extends UrlRequest.Callback
	{
		/**
		 * Gathers the whole body. bodyChannel writes into it.
		 */
		private ByteArrayOutputStream responseBody = new ByteArrayOutputStream();
    	private WritableByteChannel bodyChannel = Channels.newChannel(responseBody);

        @Override
        public void onRedirectReceived(UrlRequest request,
                          UrlResponseInfo info,
                          String newLocationUrl)
        {
        	try
        	{
	            Logger.logInfo("onRedirectReceived method called : " + info.getHttpStatusCode() + " / " + newLocationUrl);
	            // Every redirect is followed. An exception here is only printed.
	            request.followRedirect();
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
        }

        @Override
        public void onResponseStarted(UrlRequest request,
                         UrlResponseInfo info)
        {
        	try
        	{
        		// The first read uses a 100 KB direct buffer, which every later read reuses. Once
        		// a response has started, the timeout no longer applies.
        		request.read(ByteBuffer.allocateDirect(102400));
	            if (timeoutTimer != null)
	        		timeoutTimer.cancel();
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
        }
		
        @Override
        public void onReadCompleted(UrlRequest request, UrlResponseInfo info, ByteBuffer byteBuffer)
        {
        	// Cronet returns the buffer with its position just past the bytes read. flip makes
        	// those bytes readable, and clear below resets the buffer for the next read.
        	byteBuffer.flip();
        	
        	try
        	{
        		bodyChannel.write(byteBuffer);
        		byteBuffer.clear();
	        	request.read(byteBuffer);
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
        }

		@Override
        public void onSucceeded (UrlRequest request, UrlResponseInfo info)
        {
	        try
	        {
	            Logger.logInfo("onSucceeded method called : " + info.getHttpStatusCode() + " / " + info.getAllHeaders());
	            
	            // Cookies are stored only for 200 and 204. Any other final status skips this block
	            // but still ends the request below.
	            if (info.getHttpStatusCode() == HttpURLConnection.HTTP_OK || info.getHttpStatusCode() == HttpURLConnection.HTTP_NO_CONTENT)
	            {

		            Logger.logInfo("Set-Cookie : " + info.getAllHeaders().get("Set-Cookie"));

		            try
		            {
		                List<String> headers = info.getAllHeaders().get("set-cookie");
		                
		                if (headers != null)
		                {
		                    CommonUtils.setCookies(context, headers);
		                    CommonUtils.saveCookieToFile(context);
		                }
		            }
		            catch (Exception e)
		            {
		                e.printStackTrace();
		            }
		        }
	            // Only 200 delivers the body, which toString decodes with the platform default
	            // charset. A 204 or any other status goes out as an error that carries that
	            // status.
	            if (info.getHttpStatusCode() == HttpURLConnection.HTTP_OK)
	            {
	                notifyResult(1, 0, responseBody.toString());
	            }
	            else
	            {
	                notifyResult(0, info.getHttpStatusCode(), "");
	            }
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	    }

	    @Override
        public void onFailed (UrlRequest request,
                         UrlResponseInfo info,
                         CronetException error)
        {

	        try
	        {
	            Logger.logInfo("onFailed method called : " + error.getMessage());
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
	        // Sent even if logging the error throws.
	        notifyResult(0, -300, "");    
	    }

	    @Override
        public void onCanceled(UrlRequest request, UrlResponseInfo info)
        {
            super.onCanceled(request, info);
            Logger.logInfo("onCanceled method called : ");
            // The timeout timer's cancel ends up here, so a timed-out request is reported like a
            // failure, with -300.
            notifyResult(0, -300, "");
	    }
	}
}
