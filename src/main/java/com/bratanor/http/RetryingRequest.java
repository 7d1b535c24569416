/*
 * Wraps one numbered request and relays its final outcome to the caller's Handler. Each attempt
 * runs as a CronetRequest on Jelly Bean and later, or as an HttpAsyncTask below that. Every
 * attempt reports to internalHandler on the main looper. That handler forwards success at once and
 * reruns a failure when the retry rule allows. It sets finished before sending the final Message,
 * so RequestDispatcher can drop this object.
 */
package com.bratanor.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.HttpURLConnection;

public class RetryingRequest 
{
    private Context context;

    private Handler handler;
    private int retryCount;
    private String url;
    private int requestId;
    /**
     * Keeps the current attempt referenced until it reports.
     */
    private Object worker;
    boolean finished;   // 최종 결과를 넘겼으면 true
    Handler internalHandler;
    public RetryingRequest(Context context, int request, String url, Handler handler)
    {
        this.context = context;
        requestId = request;
        this.url = url;
        this.handler = handler;
        retryCount = 0;
        internalHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) 
        {
                Message message = new Message();
                message.what = msg.what;
                message.arg1 = msg.arg1;
                
                if (message.what == 1) {
                    message.obj = msg.obj;
                    finished = true;
                    if (RetryingRequest.this.handler != null)
                        RetryingRequest.this.handler.sendMessage(message);
                } else {

                    // For example, request 900 failing with -300 three times: retryCount goes from
                    // 0 to 1, then 1 to 2, and the third failure is forwarded, for three attempts
                    // in all.
                    message.arg2 = msg.arg2;
                    // Requests 900 and 1900 are retried up to twice unless the server answered 204
                    if (message.arg2 != HttpURLConnection.HTTP_NO_CONTENT && 
                        (message.arg1 == 900 || message.arg1 == 1900)
                        && retryCount < 2) {
                        retryCount++;
                        dispatch();
                    } else {
                        finished = true;
                        if (RetryingRequest.this.handler != null)
                            RetryingRequest.this.handler.sendMessage(message);
                    }
                }
            }
        };
        dispatch();
    }
    private void dispatch()
        {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            worker = new CronetRequest(context, requestId, url, internalHandler);
        } else {
            HttpAsyncTask task = new HttpAsyncTask(context, requestId, url, internalHandler);
            task.execute(url);
            worker = task;
        }
    }
}
