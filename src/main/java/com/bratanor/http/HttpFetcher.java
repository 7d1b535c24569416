/*
 * Performs a blocking GET with HttpURLConnection and returns the status and body as an
 * HttpResponse, or null if something throws before one is built. The request carries the
 * configured timeouts, the user agent, the stored cookie and, for request 1700, a Referer. Cookies
 * from 200, 204, 301 and 302 responses are stored. A 301 or 302 is then chased hop by hop, and the
 * last hop's result replaces the first response; if chasing throws, the first response is
 * returned.
 */
package com.bratanor.http;

import android.content.Context;

import com.bratanor.video.BratanorConfig;
import com.bratanor.util.CommonUtils;
import com.bratanor.util.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class HttpFetcher {

	public static HttpResponse fetch(String url, Context context, int mCurrentRequest){

		HttpResponse response = null;
		HttpURLConnection conn = null;

		Logger.logInfo("%%%%%%%%%%%%%%%%%%%%%%%%% User agent!! " + BratanorConfig.USER_AGENT);

		try{

			Logger.logInfo("BKHttpRequest URL : " + url);

			URL reqUrl = new URL(url);
			conn = (HttpURLConnection) reqUrl.openConnection(); //URL접속하고 
			conn.setRequestMethod("GET");
			conn.setDoInput(true);

			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);

			// Both timeouts are in milliseconds, the unit HttpURLConnection expects.
			conn.setConnectTimeout(BratanorConfig.defaultTimeout);
			conn.setReadTimeout(BratanorConfig.defaultTimeout);
			conn.setRequestProperty("User-Agent", BratanorConfig.USER_AGENT);

			if (mCurrentRequest == 1700)
			{
				try
				{
					conn.setRequestProperty("Referer", "http://sdk.vendor.example/" + BratanorConfig.extraAgent);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			String cookieString = CommonUtils.getCookie(context);

			if (cookieString != null && !cookieString.equals(""))
			{
				conn.setRequestProperty("Cookie", cookieString);
			}

			// HttpURLConnection throws here for a status of 400 or more, so such responses end as
			// a null result.
			InputStream is = conn.getInputStream(); //InputStream값 가져오기 
			// readLine drops "\r\n" or "\n" and each line gets "\n" back. A body of "a\r\nb"
			// therefore becomes "a\nb\n".
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"utf-8"), 8); 
			String readLine = null; 
			StringBuilder sb = new StringBuilder(); 
			while( ( readLine = br.readLine() ) != null ){ 
				sb.append( readLine + "\n" ); 
			} 

			br.close(); 
			is.close(); 

			// Status and body of the first connection. They are replaced below if it redirected.
			response = new HttpResponse(conn.getResponseCode(), sb.toString());

			// The first connection keeps the default of following redirects itself, so a 301 or
			// 302 reaches here only when it did not. Cookies from that redirect are saved before
			// it is chased.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK || conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT ||
				conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				try
				{
					List<String> headers = conn.getHeaderFields().get("set-cookie");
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

			if (conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || 
				conn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
			{
				Logger.logInfo("Redirect : " + mCurrentRequest + ", " + conn.getHeaderField("Location"));
				try
				{
					// A relative Location makes new URL throw. The catch below then keeps the
					// first response.
					URL redirectUrl = new URL(conn.getHeaderField("Location"));
					conn.disconnect();
					
					boolean redirection;
					HttpURLConnection redirectConn = (HttpURLConnection)redirectUrl.openConnection();
					InputStream in;
					int hops = 0;
					// Each hop is followed manually, and later Location values resolve against the
					// current URL. Every hop gets the timeouts, the user agent and the cookie of the
					// first request, and a chain of more than 20 hops (a loop) throws.
					do {
						redirection = false;
						redirectConn.setInstanceFollowRedirects(false);
						redirectConn.setConnectTimeout(BratanorConfig.defaultTimeout);
						redirectConn.setReadTimeout(BratanorConfig.defaultTimeout);
						redirectConn.setRequestProperty("User-Agent", BratanorConfig.USER_AGENT);
						if (cookieString != null && !cookieString.equals(""))
							redirectConn.setRequestProperty("Cookie", cookieString);
						in = redirectConn.getInputStream();
						if (redirectConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
								|| redirectConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
						{
								URL nextUrl = new URL(redirectConn.getURL(), redirectConn.getHeaderField("Location"));
								redirectConn.disconnect();
								if (++hops > 20)
									throw new java.net.ProtocolException("Too many redirects");
								redirection = true;
								redirectConn = (HttpURLConnection) nextUrl.openConnection();
						}
					} while(redirection);
					// The final status is kept with the final body, read as above.
					BufferedReader redirectReader = new BufferedReader(new InputStreamReader(in,"utf-8"), 8);
					StringBuilder redirectBody = new StringBuilder();
					while( ( readLine = redirectReader.readLine() ) != null ){
						redirectBody.append( readLine + "\n" );
					}
					redirectReader.close();
					response = new HttpResponse(redirectConn.getResponseCode(), redirectBody.toString());
					redirectConn.disconnect();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The connection is let go whether the body was read or reading it threw.
			if (conn != null)
				conn.disconnect();
		}
		
		// Null means no status was read, which HttpAsyncTask reports as -300.
		return response;
	}
	
}
