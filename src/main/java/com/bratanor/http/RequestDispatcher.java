/*
 * Starts numbered GET requests and passes each result to a ResponseListener on the main thread.
 * startRequest checks connectivity and then creates a RetryingRequest that reports to one shared
 * main-looper Handler. That Handler drops finished requests from activeRequests and turns each
 * Message into onSuccess for what 1 or onError otherwise. The request number travels in arg1 and
 * comes back as the first listener argument.
 */
package com.bratanor.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratanor.util.Logger;

import java.util.ArrayList;

public class RequestDispatcher 
{
    /**
     * Shared by all requests. Its Messages carry what 1 with the body in obj, or what 0 with a
     * status in arg2.
     */
    Handler handler;
    private ResponseListener listener;
    private Context context;

    private ArrayList<RetryingRequest> activeRequests;

    public RequestDispatcher(Context context, ResponseListener listener)
    {
        this.context = context;
        this.listener = listener;
        activeRequests = new ArrayList<>();

        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) 
            {
                // A request that has handed on its outcome is let go.
                synchronized (activeRequests)
                {
                    // Walking backwards keeps the remaining indices valid while removing.
                    for (int i = activeRequests.size() - 1; i >= 0; i--)
                        if (activeRequests.get(i).finished)
                            activeRequests.remove(i);
                }
                if (listener != null)
                {
                    if (msg.what == 1)
                        listener.onSuccess(msg.arg1, (String)msg.obj);
                    else
                        listener.onError(msg.arg1, msg.arg2, "Request error");
                }
            }
        };
    }

    public void startRequest(int request, String url)
    {
        if (!isNetworkConnected(context))
        {
            // No request is made. onError gets -100 at once on the calling thread, and unlike the
            // Handler path this call needs a non-null listener.
            listener.onError(request, -100 , "인터넷 연결 오류");
            return;
        }

        // Keeps every started request reachable until it has handed on its outcome. Requests
        // start on the main thread and on timer threads alike, hence the lock.
        synchronized (activeRequests)
        {
            activeRequests.add(new RetryingRequest(context, request, url, handler));
        }
    }

    public static boolean isNetworkConnected(Context context) 
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        // Below Android 10 the active NetworkInfo is checked. A null network or an exception falls
        // through to false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) 
        {
            try
            {
                NetworkInfo network = cm.getActiveNetworkInfo();
                if (network != null) 
                {
                    if (network.isAvailable() && network.isConnected())
                    {
                        Logger.logInfo("isNetworkConnected => true / Network : " + network.getType());
                        return true;
                    }
                    Logger.logInfo("isNetworkConnected => false / Network : " + network.getType() + " / isAvailable : " + network.isAvailable() + 
                        " / isConnected : " + network.isConnected());
                    return false;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else 
        {
            // From Android 10 on, the active network counts as connected only if it uses cellular,
            // Wi-Fi or Ethernet. Any other transport, or null capabilities, gives false.
            NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (nc != null)
            {
                 if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return true;   //mobile network
                }
                 else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;   //wifi
                }
                 else if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return true;   //ethernet
                }
            }
            
        }
        Logger.logInfo("isNetworkConnected => false");
        return false;
    }

    /**
     * what is the number given to startRequest. status is the HTTP status, -300 for a failed or
     * timed-out request, or -100 when there is no network.
     */
    public interface ResponseListener 
    {
        public void onSuccess(int what, String content);
        public void onError(int what, int status, String err);
    }
}
