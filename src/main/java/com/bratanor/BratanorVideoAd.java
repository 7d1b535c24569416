/*
 * Shows one video ad inside a FrameLayout. It requests a VAST description over HTTP, plays the
 * media file centred between filler areas, lays extension buttons over the video and reports
 * playback milestones through tracking URLs and a listener. initAd reads a JSON config and starts
 * the request. responseListener parses the reply into adInfo, marks the view ready and builds the
 * buttons, and startAd then runs prepareVideo. From the first onVideoStarted a 100 ms Timer task
 * sends the charge and quartile tags, shows the skip button and toggles timed buttons, posting
 * view changes to the main thread. Completion, skip, errors and stopAd all end in resetAd, and the
 * host must forward onPause, onResume and onDestroy.
 */
package com.bratanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.http.RequestDispatcher;
import com.bratanor.http.parser.VastParser;
import com.bratanor.objects.AdInfos;
import com.bratanor.objects.ExtensionBitmaps;
import com.bratanor.objects.ExtensionInfo;
import com.bratanor.objects.ExtensionView;
import com.bratanor.util.AdRequestBuilder;
import com.bratanor.util.CommonUtils;
import com.bratanor.util.Logger;
import com.bratanor.video.BratanorConfig;
import com.bratanor.video.VideoPlayer;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 다윈 비디오 광고를 표시하는 뷰. <br>
 * {@link #initAd(String, BratanorVideoAdListener)} 으로 광고를 초기화하고, {@link #startAd()}로 광고 재생을 시작하면 된다.
 * <br><br>
 * {@link #initAd(String, BratanorVideoAdListener)}를 호출하면
 * 광고 서버로 광고 요청을 시도한다. 이 요청이 성공했을 때 (광고 준비가 되었을 때)
 * {@link BratanorVideoAdListener#onAdLoaded(String)}가 호출된다.
 * <br><br>
 * 광고가 준비된 후라면 아무 때나 {@link #startAd()}를 호출할 수 있다.
 */
public class BratanorVideoAd extends FrameLayout { 
    
	/**
	 * 다윈 비디오 광고의 상태를 알리는 변수.
	 */
	private int adState = AD_STATE_LOADING; 
	/**
     * 이 다윈 비디오 광고의 광고 상태가 로딩 완료(광고가 준비된) 상태일 때.
     * 다윈 비디오 광고의 상태를 알리는 변수.
     */
    private static final int AD_STATE_READY = 0;
    /**
     * 이 다윈 비디오 광고의 광고 상태가 로딩 중(생성자가 호출된 후) 상태일 때.
     * 다윈 비디오 광고의 상태를 알리는 변수.
     */
    private static final int AD_STATE_LOADING = 1;
    /**
     * 이 다윈 비디오 광고의 광고 상태가 광고 요청 중(requestAd()가 호출된 후) 상태일 때.
     * 다윈 비디오 광고의 상태를 알리는 변수.
     */
    private static final int AD_STATE_REQUESTING = 2;
	
	/**
	 * Delay in milliseconds before the VIDEO_LOAD_TIMEOUT message that prepareVideo posts fires.
	 * initAd sets it from the "videotimeout" key each time it runs, or back to 10000 when the key
	 * is absent or empty.
	 */
	private int videoTimeout = 10000; 
    /**
     * What uiHandler's messages do. SHOW_PROGRESS_DIALOG is always sent with a 500 ms delay, and
     * showProgress and hideProgress remove it. If onVideoStarted calls hideProgress 300 ms after
     * the post, the spinner never appears; it only shows when playback is still pending after half
     * a second.
     */
    private static final int SHOW_PROGRESS_DIALOG = 1000;
    private static final int EXTENSION_VIEW_DISPLAY = 100;
    private static final int EXTENSION_VIEW_RESET  = 103;
    private static final int ALL_VIEWS_RESET = 2000;
    private static final int AD_REQUEST_RETRY = 3000;
    private static final int VIDEO_LOAD_TIMEOUT = 103;	// timeoutHandler only
    
    /**
     * Request type codes. They are passed to adRequester.startRequest and come back as requestType
     * in responseListener. onSuccess has no case for START_TAG, ERROR_TAG or ACTION_TAG, so a
     * successful reply for those does nothing, while onError has a case for every tag type except
     * ERROR_TAG.
     */
    private static final int VAST_REQUEST_RECEIVE_SUCCESS = 1700;
    private static final int IMPRESSION_TAG_REQUEST_SUCCESS = 900;
    private static final int START_TAG_REQUEST_SUCCESS = 1000;
    private static final int CHARGE_TAG_REQUEST_SUCCESS = 1900;
    private static final int VIDEO_FIRSTQUARTILE_TAG_REQUEST_SUCCESS = 1100;
    private static final int VIDEO_MIDPOINT_TAG_REQUEST_SUCCESS = 1200;
    private static final int VIDEO_THIRDQUARTILE_TAG_REQUEST_SUCCESS= 1300;
    private static final int VIDEO_COMPLETE_TAG_REQUEST_SUCCESS  = 1400;
    private static final int SKIP_TAG_REQUEST_SUCCESS = 1500;
    private static final int ERROR_TAG_REQUEST_SUCCESS = 1600;
    private static final int ACTION_TAG_REQUEST_SUCCESS = 2000;
    
    // extension 버튼 타입
    private static final int EXTENSION_TYPE_ACTION_1 = 10001;
    /**
     * Matched against ExtensionInfo.kind. All three action kinds share the single exActionButton
     * field, so when an ad lists more than one, only the last one created is still referenced for
     * showing, layout and clearing.
     */
    private static final int EXTENSION_TYPE_ACTION_2 = 10002;
    private static final int EXTENSION_TYPE_ACTION_3 = 10003;
    private static final int EXTENSION_TYPE_BRAND = 20000;
    private static final int EXTENSION_TYPE_SKIP = 30000;
    private static final int EXTENSION_TYPE_DESCRIPTION = 40000;
    private static final int EXTENSION_TYPE_COUNTDOWN = 50000;
    private static final int EXTENSION_TYPE_LOGO = 99999;
    
    // 비디오 플레이어의 재생 중 상태
    private static final int VIDEO_STATE_PLAYING = 3;
    
    /**
     * Empty from each requestAd until a VAST reply is parsed, then the ad's own key. Every
     * listener callback receives it, so errors raised before an ad loads report an empty key.
     */
    private String sessionKey = "";
    private ProgressBar progressBar;
    /**
     * Last orientation seen by onSizeChanged or onReady. updateVideoLayout uses it to choose
     * between the stored portrait and landscape parent sizes.
     */
    private int orientation;
    private Context context;
    
    private RelativeLayout videoContainer;
    private RelativeLayout topArea;
    private RelativeLayout bottomArea;
    private RelativeLayout leftArea;
    private RelativeLayout rightArea;
    private LinearLayout videoBottomLayout;
    private VideoPlayer videoView;
    private ExtensionView descriptionButton;//특수버튼-특징설명
    private ExtensionView progressButton;//특수버튼-카운트다운
    private ExtensionView exActionButton;//연장카드 액션버튼
    /**
     * Holds the brand and logo buttons. The timer task shows each one once its startTime is
     * reached and hides it after endTime, and the main-thread pass then drops it from this list.
     */
    private ArrayList<ExtensionView> extensionButtons;//동영상 특수변환 액션버튼
    private ExtensionView skipButton;//동영상 스킵 버튼
    
    private AdInfos adInfo;
    /**
     * Positions in milliseconds at which the quartile tags fire; onReady copies them from adInfo.
     * quarterReached counts the quartile tags already sent, from 0 to 3, and is also reported as
     * lq in click tracking URLs.
     */
    private int quarter1Time;
    private int quarter2Time;
    private int quarter3Time;
    private int quarterReached = 0;
    private BratanorVideoAdListener listener = null;
    private MediaController mediaController;
    private AdRequestBuilder urlBuilder;
    private RequestDispatcher adRequester;
    /**
     * These two flags limit impression and start tags to one send per ad. resetAd sets both back
     * to false.
     */
    private boolean startTagSent = false;
    private boolean impressionSent = false;
    private boolean videoPlaying = false;
    
    private boolean paused = false;
    /**
     * chargeReached turns true only when the charge tag request succeeds, and it is reported as
     * pay=1. chargeTagSent turns true before that request is made. Both are cleared when a new
     * VAST reply arrives.
     */
    private boolean chargeReached  = false;
    private boolean chargeTagSent  = false;
    /**
     * Set once EXTENSION_VIEW_DISPLAY has been handled, which stops the timer from posting it
     * again. Combined with skipDisplayStop, it makes onResume stop the ad instead of continuing
     * it.
     */
    private boolean skipShown = false;
    /**
     * Playback position in milliseconds past which the charge tag is sent. onReady sets it from
     * the ad and the media duration.
     */
    private int chargeTime = 0;
    
    /**
     * Both flags come from the "resumetoplay" and "skipdisplaystop" keys in initAd. resetAd clears
     * them, so every initAd call has to supply them again.
     */
    private boolean resumeToPlay = false;
    private boolean skipDisplayStop = false;
    
    /**
     * A value of -1 means unknown. onSizeChanged stores the first size seen for each orientation
     * and never overwrites it afterwards. prepareVideo and updateVideoLayout use the stored size
     * as the parent box for the video.
     */
    private int portraitWidth = -1;
    private int portraitHeight = -1;
    private int landscapeWidth = -1;
    private int landscapeHeight = -1;
    
    /**
     * The Timer runs progressTask every 100 ms on its own thread. timerRunning is true between
     * startProgressTimer and stopProgressTimer.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    private boolean timerRunning = false; 
    
    /**
     * Phone links open a call dialog only when this is STATE_IN_SERVICE. It starts as out of
     * service, and serviceStateListener updates it.
     */
    private int phoneServiceState = ServiceState.STATE_OUT_OF_SERVICE;
    
    /**
     * Registers the call and service state listeners, and onDestroy unregisters them. Without the
     * phone state permission, no call pauses the ad and the service state is fixed at in service,
     * so tel: clicks always get the dialog.
     */
    private void listenPhoneState()
    {
    	if(CommonUtils.hasPhoneStatePermission(context))
    	{
	    	TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    	telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);    	
	    	telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    	}
    	else
    	{
    		phoneServiceState = ServiceState.STATE_IN_SERVICE;
    	}
    }
    
	private Handler timeoutHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
        	// The video load timeout that prepareVideo posts. It is a separate Handler from
        	// uiHandler, so removeMessages on one never touches a message with the same value on
        	// the other.
        	if(msg.what == VIDEO_LOAD_TIMEOUT)
            {
        		Logger.logInfo("AD_FINISH_AD_REQUEST_TIMEOUT");
    			// A position above zero means playback has already begun, so the timeout is only
    			// logged. Otherwise the prepared callback is detached first, so a late onReady
    			// cannot start the video of an ad that resetAd is about to clear.
    			if(videoView != null && videoView.getCurrentPosition() > 0)
    			{
    				Logger.logInfo("AD_FINISH_AD_REQUEST_TIMEOUT /  getCurrentPosition = " + videoView.getCurrentPosition());
    			}
    			else
    			{    				
    				if(videoView != null){
    					videoView.setOnPreparedListener(null);
    				}
    				
    				if(listener !=null)
    	    		{
    	    			listener.onAdError("동영상 수신 지연", sessionKey);
    	    		}
    				
    				resetAd();
    			}
            }
        }
    };
    
    /**
     * Runs on the main looper. The timer thread uses this handler for view work it must not do
     * itself, such as showing the skip button.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
	            case SHOW_PROGRESS_DIALOG:
	            	showProgress();
	            	break;
	            case EXTENSION_VIEW_DISPLAY:
	            	// The skip button and the listener notice depend on the extension being
	            	// available, but skipShown is set in every case. Without that, the timer would
	            	// keep posting this message every 100 ms. Several copies can be queued before
	            	// the first one runs, and handling them again repeats the same state change.
	            	if(adInfo.getExtension().getIsAvailable())
                    {
                    	if(skipButton != null)
                    	{
                    		skipButton.setVisibility(View.VISIBLE);
                    	}

	            		if(descriptionButton != null)
	            		{
			            	descriptionButton.setVisibility(View.GONE);
	            		}
	            		if(listener != null)
	            		{
	            			listener.onAdSkippableStateChange(sessionKey);
	            		}
                    }
	            	skipShown = true;
	                break;
	            // Posted by resetAd, so the extension views are removed on the main thread even
	            // when the reset starts from a timer or network callback.
	            case EXTENSION_VIEW_RESET:
	            	clearExtensionViews();
	                break;
	            // Posted by requestAd every 100 ms for as long as urlBuilder is not ready. resetAd
	            // and onPause cancel it.
	            case AD_REQUEST_RETRY:
	            	requestAd();
	                break;
	            // Posted last by onDestroy. It removes the whole layout built in buildLayout.
	            case ALL_VIEWS_RESET:
            		try
            		{
            			removeAllViews();            			
            		}
            		catch(Exception e)
            		{
            			e.printStackTrace();
            		}
            		
            		break;
            }
        }
    };
    
    /**
     * Host callbacks. Each one receives the sessionKey current at the time of the call.
     * onAdVideoComplete and onAdSkiped fire when their tracking request answers, whether it
     * succeeds or fails, not when the user or the player acts.
     */
    public interface BratanorVideoAdListener
    {
		public abstract void onAdLoaded(String sessionKey); //load ad ready!
		public abstract void onAdVideoStarted(String sessionKey);//video ad started!
		public abstract void onAdVideoFirstQuartile(String sessionKey);//video ad firstquartile!
		public abstract void onAdVideoMidpoint(String sessionKey);//video ad midpoint!
		public abstract void onAdVideoThirdQuartile(String sessionKey);//video ad thirdquartile!
		public abstract void onAdVideoComplete(String sessionKey);//video ad completed!
		public abstract void onAdVideoProgress(String sessionKey);//video ad charge time reached!
		public abstract void onAdClickThru(String clickType, String sessionKey);//when user clicks ad to check out website or call owner.
		public abstract void onAdSkiped(String sessionKey);//when ad is skipped.
		public abstract void onAdStoped(String sessionKey);//when ad is stopped.
		public abstract void onAdError(String errorMessage, String sessionKey);//ad error occured.
		public abstract void onAdSkippableStateChange(String sessionKey);//ad skippable state changed
    }
    
    /**
     * Copies the four standard service states into phoneServiceState and treats any other value as
     * out of service.
     */
    private PhoneStateListener serviceStateListener = new PhoneStateListener()
	{
    	@Override
        public void onServiceStateChanged (ServiceState serviceState)
        {
    		super.onServiceStateChanged(serviceState);
    		Logger.logInfo("onServiceStateChanged : " + serviceState.getState() + " ---");
    	    switch (serviceState.getState())
            {
	            case ServiceState.STATE_EMERGENCY_ONLY:
	            {
	            	phoneServiceState = ServiceState.STATE_EMERGENCY_ONLY;
	                break;
	            }
	            case ServiceState.STATE_IN_SERVICE:
	            {
	            	phoneServiceState = ServiceState.STATE_IN_SERVICE;
	                break;
	            }
	            case ServiceState.STATE_OUT_OF_SERVICE:
	            {
	            	phoneServiceState = ServiceState.STATE_OUT_OF_SERVICE;
	                break;
	            }
	            case ServiceState.STATE_POWER_OFF:
	            {
	            	phoneServiceState = ServiceState.STATE_POWER_OFF;
	                break;
	            }
	            default:
	            	phoneServiceState = ServiceState.STATE_OUT_OF_SERVICE;
            }
        }
	};
	
	private int callState = TelephonyManager.CALL_STATE_IDLE;
	
    /**
     * Acts only on the IDLE to RINGING edge, which pauses, and the RINGING to IDLE edge, which
     * resumes. A call that is answered goes RINGING, OFFHOOK, IDLE: it pauses at ringing, and no
     * edge here calls onResume afterwards.
     */
    private PhoneStateListener callStateListener = new PhoneStateListener()
	{
    	@Override 
        public void onCallStateChanged (int state, String incomingNumber) 
        {
    	   Logger.logInfo("onCallStateChanged : " + state);
    	   if(callState == TelephonyManager.CALL_STATE_IDLE 
    			   && state == TelephonyManager.CALL_STATE_RINGING)
    	   {
    		   //pause
    		   onPause();
    		   
    	   }
    	   else if(callState == TelephonyManager.CALL_STATE_RINGING && state == TelephonyManager.CALL_STATE_IDLE)
    	   {
    		   //resume
    		   onResume();
    	   }
    	   //TelephonyManager.CALL_STATE_OFFHOOK일대에는 현재 아무코드도 넣지 않는다.
    	   //즉 낫띵이다.
    	   callState = state;
        }
	};
	
	// 광고 서버 요청 결과 처리
	RequestDispatcher.ResponseListener responseListener = new RequestDispatcher.ResponseListener() 
	{
		@Override
		public void onSuccess(int requestType, String response)
		{
			Logger.logInfo("onRequestSuccess : " + requestType);
			switch(requestType)
			{
				case VAST_REQUEST_RECEIVE_SUCCESS:
					Logger.logInfo("Request ad info receive success!!");
					// Charge state is cleared before parsing, so the new ad starts with pay=0 and
					// its charge tag not yet sent.
					chargeTagSent = false;
					chargeReached = false;
					try
					{
						VastParser vastParser = new VastParser(response);
						adInfo = vastParser.getAdInfos();
						// Three outcomes. A null or failed parse reports a receive error. An ad id
						// that is null, "-1" or empty reports that there is no ad. Anything else
						// makes the ad ready. Any exception, including one thrown by the parser,
						// is reported as an SDK error.
						if(adInfo == null || adInfo.isParsingProblemOccured())
						{
							hideProgress();
							if(listener !=null)
			            	{
			            		listener.onAdError("광고 수신 오류", sessionKey);
			            	}
							resetAd();
						}
						else
						{
							if(adInfo != null)
							{
								String adid = adInfo.getAdId();
								if(adid == null || adid.equals("-1") || adid.equals(""))
								{
									if(listener != null)
									{
										listener.onAdError("광고 없음", sessionKey);
									}
									
									resetAd();
									hideProgress();
								}
								else
								{
									// READY is what allows startAd. The buttons are created here
									// but stay GONE until playback begins, and their bitmaps load
									// only when the extension names a URL.
									sessionKey = adInfo.getSessionKey();
									adState = AD_STATE_READY;
									if(listener != null)
									{
										listener.onAdLoaded(sessionKey);
									}
									
									if(adInfo.getExtension().getExtensionBitmap().hasUrl())
									{
										adInfo.getExtension().getExtensionBitmap().loadBitmaps(context);
									}
									
									if(adInfo.getExtension().getIsAvailable())
									{
										//creating button(extension) using extension bitmap
										addExtensionButtons(adInfo.getExtension().getExtensionInfo(), adInfo.getExtension().getExtensionBitmap());
									}
								}
							}
						}
					}
					catch(Exception ex)
					{
						if(listener != null)
		            	{
		            		listener.onAdError("SDK 오류", sessionKey);
		            	}
						resetAd();
					}
					break;
				case IMPRESSION_TAG_REQUEST_SUCCESS:
					if(listener != null)
					{
						listener.onAdVideoStarted(sessionKey);
					}
					break;
				case VIDEO_FIRSTQUARTILE_TAG_REQUEST_SUCCESS:
					if(listener != null)
					{
						listener.onAdVideoFirstQuartile(sessionKey);
					}
					break;
				case VIDEO_MIDPOINT_TAG_REQUEST_SUCCESS:
					if(listener != null)
					{
						listener.onAdVideoMidpoint(sessionKey);
					}
					break;
				case VIDEO_THIRDQUARTILE_TAG_REQUEST_SUCCESS:
					if(listener != null)
					{
						listener.onAdVideoThirdQuartile(sessionKey);
					}
					break;
				// The listener hears about completion only after the end tag request returns.
				// resetAd then clears the player and the flags.
				case VIDEO_COMPLETE_TAG_REQUEST_SUCCESS:
					if(listener != null)
					{
						listener.onAdVideoComplete(sessionKey);
					}
					resetAd();
					break;
				// Feeds pay=1 into getActionButtonParameter for any later click tracking.
				case CHARGE_TAG_REQUEST_SUCCESS:
					chargeReached = true;
					if(listener != null)
					{
						listener.onAdVideoProgress(sessionKey);
					}
					break;
					
				case SKIP_TAG_REQUEST_SUCCESS:
					if(listener != null)
					{
						listener.onAdSkiped(sessionKey);
					}
					resetAd();
					break;
			}
		}
		
		// Failures of the VAST request itself are reported to the listener and reset the ad. A
		// failed tracking tag is reported to the server by sending the ad's error URL with a code
		// specific to that tag. Only end and skip tag failures also call the listener and reset.
		@Override
		public void onError(int requestType, int errorCode, String additionalMsg)
		{
			Logger.logInfo("onRequestError : " + requestType + " / " + errorCode + " / " + additionalMsg);
			switch(requestType)
			{
				case VAST_REQUEST_RECEIVE_SUCCESS:
					// requestType VAST: -100 reports a connection error, -200 a parse error and
					// HTTP 204 no ad; any other code reports a server error. Every branch ends in
					// resetAd.
					if(errorCode == -100)
					{
						hideProgress();
						if(listener != null)
						{
							listener.onAdError("인터넷 연결 오류", sessionKey);
						}
						resetAd();
					}
					else
					{
						hideProgress();
						if(listener != null)
		            	{
							if(errorCode == -200)
							{
								listener.onAdError("xml 파싱 오류", sessionKey);
								
								if(adInfo != null)
								{
									String url = adInfo.getErrorUrl() + "&ecd=11&dawin=" + "A01";
	                                adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
								}
							}
							else if(errorCode == HttpURLConnection.HTTP_NO_CONTENT)
							{
								if(listener != null)
								{
									listener.onAdError("광고 없음", sessionKey);
								}
							}
							else
							{
								if(adInfo != null)
								{
									String url = adInfo.getErrorUrl()
											+ "&ecd=10&dawin=" + "A01";
									adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
								}
								listener.onAdError("서버 연결 오류", sessionKey);
							}
		            	}
						resetAd();
					}
					break;
				// Impression, start, quartile, charge and action tag failures send the error URL
				// only. Playback goes on and the listener is not called.
				case IMPRESSION_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=21&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					break;
				case START_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=20&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					break;
				case VIDEO_FIRSTQUARTILE_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=30&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					break;
				case VIDEO_MIDPOINT_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=40&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					break;
				case VIDEO_THIRDQUARTILE_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=50&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					break;
				case VIDEO_COMPLETE_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=60&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					if(listener != null)
					{
						listener.onAdVideoComplete(sessionKey);
					}
					resetAd();
					break;
				case CHARGE_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=70&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					break;
				case SKIP_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=90&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					if(listener != null)
					{
						listener.onAdSkiped(sessionKey);
					}
					resetAd();
					break;
				case ACTION_TAG_REQUEST_SUCCESS:
					if(adInfo != null)
					{
						String url = adInfo.getErrorUrl()
								+ "&ecd=80&dawin=" + "A01";
						adRequester.startRequest(ERROR_TAG_REQUEST_SUCCESS, url);
					}
					break;
			}
		}
	};
	
	/**
	 * 다윈 비디오 광고뷰를 생성한다.
	 * @param context
	 */
	public BratanorVideoAd(Context context) {
		super(context);
		this.context = context;
		initialize();
		buildLayout();
	}
	
	public BratanorVideoAd(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
		buildLayout();
	}
	
	public BratanorVideoAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
        initialize();
        buildLayout();
    }
	
	/**
	 * urlBuilder and adRequester must exist before initAd can call requestAd. context must already
	 * be set, because listenPhoneState and CommonUtils read it.
	 */
	private void initialize() {
		Log.i("BratanorSDK", "Bratanor 3.0 SDK Ver : 1.1.0 | Date : 20191210"); 
		adState = AD_STATE_LOADING;
		
		// ViewGroups skip onDraw by default. Turning that off lets onDraw lay the buttons out
		// again on each draw.
		this.setWillNotDraw(false); 
		
		this.urlBuilder = new AdRequestBuilder(context.getApplicationContext());
		CommonUtils.loadAnrSetting(this.context);
		listenPhoneState();
		
		adRequester = new RequestDispatcher(context, responseListener);
		extensionButtons = new ArrayList<ExtensionView>();
	}	
	
	/**
	 * While the video plays, each draw rebuilds every overlay button's layout params from the
	 * current videoContainer size. This keeps the buttons placed correctly after updateVideoLayout
	 * resizes the container.
	 */
	protected void onDraw(Canvas canvas) {
		if(videoContainer != null && videoPlaying)
		{
			if(skipButton != null)
			{
				skipButton.setLayoutParams(skipButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			}
			
			if(descriptionButton != null)
			{
				descriptionButton.setLayoutParams(descriptionButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			}
			
			if(exActionButton != null)
			{
				exActionButton.setLayoutParams(exActionButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			}
			
			if(progressButton != null)
			{
				progressButton.setLayoutParams(progressButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			}
			
			if(extensionButtons != null && extensionButtons.size() > 0)
			{
				for(int i = 0; i < extensionButtons.size(); i++)
				{
					if(extensionButtons.get(i) != null)
					{
						extensionButtons.get(i).setLayoutParams(extensionButtons.get(i).buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
					}
				}
			}
		}
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		Logger.logDebug("====================on size changed=============================");
		// A first size of exactly 2560 by 960, coming from 0 by 0, returns before super and stores
		// nothing. The next size change is then handled normally.
		if(w == 2560 && h == 960 && oldw == 0 && oldh == 0)
		{
			Logger.logError("onSizeChanged height fail");
			return;
		}
		super.onSizeChanged(w, h, oldw, oldh);
		
		Logger.logDebug("w : " + w + ", h : " + h + ", oldw : " + oldw + ", oldh : " + oldh);
		
		// Only a change of width is handled. Example: portrait 1080x1920 is stored, then a
		// rotation gives 1920x1080 and stores landscape, and rotating back to portrait keeps the
		// 1080x1920 stored the first time.
		if(videoView != null && oldw != w)
		{
			//set max size
			if(CommonUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
			{
				orientation = Configuration.ORIENTATION_PORTRAIT;
				videoView.setCurrentOrientation(orientation);
				if(portraitWidth == -1 && portraitHeight == -1)
				{
					portraitWidth = w;
					portraitHeight = h;
				}
			}
			else
			{
				orientation = Configuration.ORIENTATION_LANDSCAPE;
				videoView.setCurrentOrientation(orientation);
				if(landscapeWidth == -1 && landscapeHeight == -1)
				{
					landscapeWidth = w;
					landscapeHeight = h;
				}
			}
			videoView.setParentViewSize(orientation, w, h);
			updateVideoLayout();
		}
		else
		{
			// This branch is also reached when videoView is null, not only when the width is
			// unchanged.
			Logger.logError("Wrong case!!! " + "old width can not same as current width.");
		}
	}
	
	/**
	 * Centres the video inside the stored parent size by sizing filler areas around it. Example:
	 * parent 1080x1920 with video 1080x608 hides left and right, and the height margin 1312 gives
	 * top 656 and bottom 656. Nothing changes while the video size is not yet known, that is,
	 * zero.
	 */
	private void updateVideoLayout()
	{
		Logger.logInfo("setVideoLayoutParam()");
		if(videoView != null && videoContainer != null)
		{
			CommonUtils.ScreenSize size = videoView.getVideoSize();
			Logger.logInfo("setVideoLayoutParam()" + " - size.getWidth() = " + size.getWidth() + " / size.getHeight() = " + size.getHeight() );
			if(size.getWidth() > 0 && size.getHeight() > 0)
			{  
				int leftMargin = -1;
				int rightMargin = -1;
				int topMargin = -1;
				int bottomMargin = -1;
				int parentWidth = -1;
				int parentHeight = -1;
				if(orientation == Configuration.ORIENTATION_LANDSCAPE)
				{
					parentWidth = landscapeWidth;
					parentHeight = landscapeHeight;
				}
				else
				{
					parentWidth = portraitWidth;
					parentHeight = portraitHeight;
				}
				//video width and adspot width same
				if(parentWidth ==  size.getWidth())
				{
					if(leftArea != null)
					{
						leftArea.setVisibility(GONE);
					}
					if(rightArea != null)
					{
						rightArea.setVisibility(GONE);
					}
					Logger.logInfo("parent width same as video width. hide left, right view.");
				}
				else
				{
					int margin = 0;
					margin = parentWidth - size.getWidth();
					// Integer halving: an odd margin of 479 gives a computed left of 239 and a
					// right of 240.
					leftMargin = margin / 2;
					rightMargin = margin - leftMargin;

					// The casts rely on buildLayout having added these areas to LinearLayouts with
					// LinearLayout params.
					LinearLayout.LayoutParams leftLayoutParam = (LinearLayout.LayoutParams)leftArea.getLayoutParams();
					LinearLayout.LayoutParams rightLayoutParam = (LinearLayout.LayoutParams)rightArea.getLayoutParams();
					
					leftLayoutParam.width = leftMargin;
					rightLayoutParam.width = rightMargin;
					
					if(leftArea != null)
					{
						leftArea.setLayoutParams(leftLayoutParam);
					}
					if(rightArea != null)
					{
						rightArea.setLayoutParams(rightLayoutParam);
					}
					if(leftArea != null)
					{
						leftArea.setVisibility(VISIBLE);
					}
					if(rightArea != null)
					{
						rightArea.setVisibility(VISIBLE);
					}
					Logger.logInfo("parent width : " + parentWidth + ", video width : " + size.getWidth() + ", left margin : " + leftMargin + ", right margin : " + rightMargin);
				}
				
				if(parentHeight ==  size.getHeight())
				{
					if(topArea != null)
					{
						topArea.setVisibility(GONE);
					}
					if(bottomArea != null)
					{
						bottomArea.setVisibility(GONE);
					}
					Logger.logInfo("parent height same as video height. hide top, bottom view.");
				}
				else
				{
					int margin = 0;
					margin = parentHeight - size.getHeight();
					topMargin = margin / 2;
					bottomMargin = margin - topMargin;
					LinearLayout.LayoutParams topLayoutParam = (LinearLayout.LayoutParams)topArea.getLayoutParams();
					LinearLayout.LayoutParams bottomLayoutParam = (LinearLayout.LayoutParams)bottomArea.getLayoutParams();
					
					topLayoutParam.height = topMargin;
					bottomLayoutParam.height = bottomMargin;
					if(topArea != null)
					{
						topArea.setLayoutParams(topLayoutParam);
					}
					if(bottomArea != null)
					{
						bottomArea.setLayoutParams(bottomLayoutParam);
					}
					if(topArea != null)
					{
						topArea.setVisibility(VISIBLE);
					}
					if(bottomArea != null)
					{
						bottomArea.setVisibility(VISIBLE);
					}
					Logger.logInfo("parent height : " + parentHeight + ", video Height : " + size.getHeight() + ", top margin : " + topMargin + ", bottom margin : " + bottomMargin);
				}
				
				
				LinearLayout.LayoutParams videoBottomParam = (LinearLayout.LayoutParams)videoBottomLayout.getLayoutParams();
				Logger.logInfo("####################################################################################");
				Logger.logInfo("BEFORE  Bottom layout width : " + videoBottomParam.width + ", height : " + videoBottomParam.height);
				Logger.logInfo("SET Bottom layout width : -1, height : " + size.getHeight());
				Logger.logInfo("####################################################################################");
				
		    	// New params objects are built here rather than edited. In buildLayout,
		    	// videoBottomLayout and videoContainer were both added with the same
		    	// videoLayoutParam instance, so editing it would resize both.
		    	LinearLayout.LayoutParams newVideoBottomParam = new LinearLayout.LayoutParams(
		    			LayoutParams.MATCH_PARENT, size.getHeight());
		    	newVideoBottomParam.weight = 0;
		    	newVideoBottomParam.gravity = Gravity.CENTER;
				if(videoBottomLayout != null)
				{
					videoBottomLayout.setLayoutParams(newVideoBottomParam);
				}
				
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)videoContainer.getLayoutParams();
				Logger.logInfo("BEFORE video layout width : " + param.width + ", height : " + param.height);
				Logger.logInfo("AFTER  video layout width : " + size.getWidth() + ", height : " + size.getHeight());
				Logger.logInfo("####################################################################################");
		    	LinearLayout.LayoutParams videoLayoutParam = new LinearLayout.LayoutParams(
		    			size.getWidth(), size.getHeight());
		    	
		    	if(videoContainer != null)
				{
		    		videoContainer.setLayoutParams(videoLayoutParam);
				}
			}
		}
	}
	
	/**
	 * Acts only after onPause and only when the video had started. If resumeToPlay is false, the
	 * ad is stopped. If skip is already showing and skipDisplayStop is set, it is also stopped.
	 * Otherwise playback continues. A pause that came before playback leaves paused set and
	 * restarts nothing here.
	 */
	public void onResume() 
	{
		Logger.logInfo("onResume BratanorVideoAd");
		if (paused == true) 
		{
			Logger.logInfo("mIsOnPauseCalled : " + resumeToPlay + " / " + skipDisplayStop + " / " + videoPlaying + " / " + skipShown);
			if(videoPlaying == true)
			{
				if(resumeToPlay == true)
				{
					if(skipDisplayStop == true && skipShown == true)
					{
						if(listener != null)
						{
							listener.onAdStoped(sessionKey);
						}
						resetAd();
					}
					else
					{
						//RESUME
						if(videoView != null)
						{
							videoView.resume();
						}
						// stopProgressTimer nulled the task, so a new one is built before the
						// timer restarts.
						createProgressTask();
						startProgressTimer();
					    paused = false;
					    setButtonsClickable(true);
					}
				}
				else
				{
					if(listener != null)
					{
						listener.onAdStoped(sessionKey);
					}
					// Stop Ad
					resetAd();
				}
			}
		}
	}
	 
    /**
     * Hierarchy: a vertical mainLayout holds topArea, videoBottomLayout and bottomArea, and
     * videoBottomLayout holds leftArea, videoContainer and rightArea. videoContainer centres the
     * player and the spinner, and addExtensionButtons later adds the overlay buttons to it.
     */
    private void buildLayout()
    {
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setBackgroundColor(0xFF000000);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainParam.setMargins(0, 0, 0, 0);
        
        videoContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams videoLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        videoLayoutParam.weight = 0;
        videoLayoutParam.gravity = Gravity.CENTER;
        
        topArea = new RelativeLayout(context);
        bottomArea = new RelativeLayout(context);
        leftArea = new RelativeLayout(context);
        rightArea = new RelativeLayout(context);

        LinearLayout.LayoutParams emptyAreaParamTB = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        emptyAreaParamTB.weight = 1;
        LinearLayout.LayoutParams emptyAreaParamLR = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        emptyAreaParamLR.weight = 1;
        
        
        // The player is created once per view and keeps this listener for its whole life.
        // onDestroy releases it and sets the field to null.
        if(videoView == null)
        {
        	videoView = new VideoPlayer(context);
        }
        
        // Video View configuration
        videoView.setOnVideoPlayerListener(new VideoPlayer.VideoPlayerListener() {

				@Override
				public void onVideoStarted() {

					// Playback has begun, so the load timeout is cancelled. onVideoStarted can run
					// more than once, for example after a resume. The two flags below keep
					// impression and start tags to one send per ad; resetAd clears them.
					Logger.logInfo("onVideoStarted =============>");
					timeoutHandler.removeMessages(VIDEO_LOAD_TIMEOUT);
					videoPlaying = true;
					
					try
					{
						if(adInfo != null )
						{
							startProgressTimer();
							
							if(impressionSent == false)
							{
								impressionSent = true; 
								if(adInfo.getImpressionTag() != null 
										&& !adInfo.getImpressionTag().equals(""))
								{
									adRequester.startRequest(IMPRESSION_TAG_REQUEST_SUCCESS, (adInfo.getImpressionTag() + "&bratanor=" + "A01"));
								}
							}
							
							if(startTagSent == false)
							{
								startTagSent = true;
								if(adInfo.getStartTag() != null && !adInfo.getStartTag().equals(""))
								{
									adRequester.startRequest(START_TAG_REQUEST_SUCCESS, (adInfo.getStartTag() + "&bratanor=" + "A01"));
								}
							}
							
							hideProgress();

							if(descriptionButton != null)
							{
								descriptionButton.setVisibility(VISIBLE);
								
							}
							if(progressButton != null)
							{
								progressButton.setVisibility(VISIBLE);
							}
							if(exActionButton != null)
							{
								Logger.logInfo("exAction VISIBLE");
								exActionButton.setVisibility(VISIBLE);
							}
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				
				}

				@Override
				public void onFixedSizeSet() {
					Logger.logInfo("onVideoSizeChange()");
					updateVideoLayout();
				}

				// Any player error pauses playback, reports the error code and resets the ad. No
				// error URL is sent.
				@Override
				public void onError(MediaPlayer mp, int errorCode) {
					
						if(videoView != null)
						{
							videoView.pause();
						}
						
		            	if(listener != null)
		            	{
		            		listener.onAdError("비디오 오류 : " + errorCode, sessionKey);
		            	}
						resetAd();
				}

				// The player is stopped only if it still reports the playing state. The end tag is
				// then sent, and its reply, success or failure, is what calls onAdVideoComplete.
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					if(videoView != null)
					{
						if(videoView.getCurrentState() == VIDEO_STATE_PLAYING)
						{
			    			try 
			    			{
			    				videoView.pause();
			    				videoView.stop();
			    			} 
			    			catch (Exception e) 
			    			{
			    				e.printStackTrace();
			    			}
						}
					}
					 
					videoPlaying = false;
	    			if(adInfo != null)
	    			{
	    				adRequester.startRequest(VIDEO_COMPLETE_TAG_REQUEST_SUCCESS, (adInfo.getEndTag() + "&bratanor=" + "A01"));
	    			}
	    			resetAd();
				}
        	
        });
        
        RelativeLayout.LayoutParams videoParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT);
        videoParam.setMargins(0, 0, 0, 0);
        videoParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(videoView, videoParam);
        
        uiHandler.removeMessages(SHOW_PROGRESS_DIALOG);
        
        progressBar = new ProgressBar(context, null, 
        		android.R.attr.progressBarStyle);
        progressBar.setVisibility(GONE);
        
        // The spinner is 80 px at 320 dpi and scales linearly: 120 px at 480 dpi, 40 px at 160
        // dpi.
        int progressWH = (80 * CommonUtils.getDensityDpi(context)) / 320;
		RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
				progressWH, progressWH);
		progressParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(progressBar, progressParam);
        
        videoBottomLayout = new LinearLayout(context);
        videoBottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        videoBottomLayout.setGravity(Gravity.CENTER);
        
        mainLayout.addView(topArea, emptyAreaParamTB);
        videoBottomLayout.addView(leftArea, emptyAreaParamLR);
        videoBottomLayout.addView(videoContainer, videoLayoutParam);
        videoBottomLayout.addView(rightArea, emptyAreaParamLR);
        mainLayout.addView(videoBottomLayout, videoLayoutParam);
        mainLayout.addView(bottomArea, emptyAreaParamTB);
        
        addView(mainLayout, mainParam);
        
    }
    
    /**
     * Cancels any existing Timer and builds a task only if none exists. The task runs on the Timer
     * thread every 100 ms and handles charge, skip display, quartiles, countdown text and timed
     * buttons.
     */
    private void createProgressTask()
    {
		if(progressTimer != null)
		{
	        progressTimer.cancel(); 
	        progressTimer.purge();
	        
	        if(progressTimer != null)
	        {
	        	progressTimer.cancel();
	        }
		}
		
		if(progressTask == null)
		{
			progressTask = new TimerTask()
			{
				@Override
				public void run()
				{
					//charge time check
					try{
						// The flag is set before the request, so a failed charge request is not
						// retried on the next tick. With chargeTime 14500, the first tick past
						// 14500 ms while playing sends it.
						if(!chargeTagSent && videoView !=null && videoView.getCurrentPosition() > chargeTime && videoView.isPlaying())
						{
							if(adInfo !=null)
							{
								chargeTagSent = true;
								if (adInfo.getChargeTag() != null && !adInfo.getChargeTag().equals("")){
									adRequester.startRequest(CHARGE_TAG_REQUEST_SUCCESS, (adInfo.getChargeTag() + "&bratanor=" + "A01"));
								}
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
					
					//extension Views progress checking
					if(adInfo.getExtension().getIsAvailable())
					{
		                if(skipButton != null && skipButton.bitmaps != null && skipButton.bitmaps.hasUrl())
		                {
		                	skipButton.refreshImages();
		                }				
						
						if(skipButton != null && !skipShown)
		                {
	                		try
	                		{
			                		//if video playing
	                			if(videoView != null && videoView.isPlaying() && adInfo != null)
	                			{
	               
							    	// The skip button is due once the position passes the
							    	// extension's skip show time. The actual change happens in
							    	// uiHandler on the main thread.
							    	if(videoView.getCurrentPosition() > adInfo.getExtension().getSkipShowTime())
							    	{
							    		Logger.logInfo("SKIP BUTTON DISPLAY");
										uiHandler.sendEmptyMessage(EXTENSION_VIEW_DISPLAY);
							    	}
					    	
	                			}
	                		}
	                		catch(Exception ex)
	                		{
	                			ex.printStackTrace();
	                		}
		                }
					}
						
				    	try
				    	{
				    		if(videoView != null && videoView.isPlaying() && adInfo != null)
				    		{
						    	// Each quartile needs the previous one, and the first two also
						    	// need the position to be below the next mark. With marks 5000,
						    	// 10000 and 15000, ticks at 5100, 10100 and 15100 send the first
						    	// quartile, midpoint and third quartile in that order.
						    	if(quarterReached == 0 && videoView.getCurrentPosition() > quarter1Time 
						    			&& videoView.getCurrentPosition() < quarter2Time)
						    	{
						    		//25%이상이고 50%보다 작은경우 25% 조절
						    		quarterReached = 1;
						    		if(adInfo != null)
						    		{
						    			adRequester.startRequest(VIDEO_FIRSTQUARTILE_TAG_REQUEST_SUCCESS, (adInfo.getQuarterTag(1) + "&bratanor=" + "A01"));
						    		}
						    	}
						    	else if(quarterReached == 1 && videoView.getCurrentPosition() > quarter2Time 
						    			&& videoView.getCurrentPosition() < quarter3Time)
						    	{
						    		//50%이상이고 75%보다 작은경우50% 조절
						    		quarterReached = 2;
						    		if(adInfo != null)
						    		{
						    			adRequester.startRequest(VIDEO_MIDPOINT_TAG_REQUEST_SUCCESS, (adInfo.getQuarterTag(2) + "&bratanor=" + "A01"));
						    		}
						    	}
						    	else if(quarterReached == 2 && videoView.getCurrentPosition() > quarter3Time)
						    	{
						    		//75%이상인 경우 75% 조절
						    		quarterReached = 3;
						    		
						    		if(adInfo != null)
						    		{
						    			adRequester.startRequest(VIDEO_THIRDQUARTILE_TAG_REQUEST_SUCCESS, (adInfo.getQuarterTag(3) + "&bratanor=" + "A01"));
						    		}
						    	}
				    		}
				    	}
				    	catch(Exception ex)
				    	{
				    		ex.printStackTrace();
				    	}
				    	
                    	if(descriptionButton != null && descriptionButton.getVisibility() == View.VISIBLE 
                    			&& videoView != null)
                    	{
                    		descriptionButton.setSkipDescriptionTime(videoView.getCurrentPosition());
                    	}
                    	
                    	if(progressButton != null && progressButton.getVisibility() == View.VISIBLE 
                    			&& videoView != null)
                    	{
                    		progressButton.updateCountdown(videoView.getCurrentPosition(), 
                    										videoView.getDuration());
                    	}
                    	
    					if(extensionButtons != null && extensionButtons.size() > 0 && videoView != null)
    					{
    						//시작/종료 시간에 맞게 extension View 표시 조절
    						for(int i = 0; i < extensionButtons.size(); i++)
    						{
    							try
    							{
    								// startTime shows a button and endTime hides it and sets
    								// enabled. Both are applied through runOnUiThread, which
    								// requires the context to be an Activity. The enabled check
    								// keeps a button from being shown again after it has ended.
    								final ExtensionView mButton = extensionButtons.get(i);
	    							//시작 시간 체크
	    							if(mButton.startTime <= videoView.getCurrentPosition() 
	    									&& mButton.getVisibility() != View.VISIBLE && mButton.enabled == false)
	    							{
	    								((Activity)context).runOnUiThread(new Runnable() 
	    								{
										    public void run() 
										    {  
										    	mButton.setVisibility(View.VISIBLE);
										    }
										});
	    								
	    							}
	    							
	    							//종료 시간 체크
	    							if(mButton.endTime <= videoView.getCurrentPosition())
	    							{
	    								((Activity)context).runOnUiThread(new Runnable() 
	    								{
										    public void run() 
										    {  
										    	mButton.setVisibility(View.GONE);
										    	mButton.enabled = true;
										    }
										});
	    							}
    							}
    							catch(Exception ex)
    							{
    								ex.printStackTrace();
    							}
    		    			}
    						
    						//필요 없는 버튼 삭제
    						// The list is changed on the main thread only, where it is also drawn,
    						// toggled and cleared.
    						uiHandler.post(new Runnable()
    						{
    							public void run()
    							{
    								for(int i = 0; i < extensionButtons.size(); i++)
    								{
    									// enabled marks a button whose endTime has passed. Such buttons
    									// are dropped from the list and from the video container.
    									if(extensionButtons.get(i).enabled)
    									{
    										videoContainer.removeView(extensionButtons.get(i));
    										extensionButtons.remove(i);
    									}
    								}
    							}
    						});
    					}
				}
			};
		}
    }

    /**
     * Does nothing unless the timer is running. Both the Timer and the task are set to null, which
     * is why every restart goes through createProgressTask.
     */
    private void stopProgressTimer()
    {
    	if(timerRunning){
    		timerRunning = false;
	    	if(progressTimer != null)
			{
		        progressTimer.cancel();
		        progressTimer.purge();
		        progressTimer = null;
			}
		    if(progressTask != null)
			{
				progressTask.cancel();
				progressTask = null;
			}
    	}
    }
    
    private void startProgressTimer()
    {
    	// A TimerTask can be scheduled only once. stopProgressTimer cancels progressTask and sets
    	// it to null, so after any stop createProgressTask must run before this call, as onResume
    	// does. With a null task this does nothing. timerRunning keeps repeated onVideoStarted calls
    	// from starting a second Timer.
    	if(progressTask != null && !timerRunning){
    		timerRunning = true;
			progressTimer = new Timer();
			progressTimer.schedule(progressTask, 0, 100);
    	}
    }
    
    /**
     * Appended to click tracking URLs. Example: quarterReached 2 and a charge tag that succeeded
     * give "&lq=2&pay=1".
     */
    private String getActionButtonParameter()
    {
		return "&lq=" + String.valueOf(quarterReached) 
				+ "&pay=" + (chargeReached ? "1" : "0");
    }
    
    
	/**
	 * Returns "" for a missing key, a JSON null, an empty value or any exception. Callers
	 * therefore treat "" as "not supplied".
	 */
	private String getJsonString(JSONObject mJson, String key)
	{
	    try
	    {
	        if(mJson.isNull(key) || mJson.getString(key).equals(""))
	        {
	            return "";
	        }
	        else
	        {
	            return mJson.getString(key);
	        }
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	        return "";
	    }
	}
	
    /**
     * 어댑터로 부터 필요한 정보를 얻어와 광고를 초기화 시킨다. <br>
     * 
     * 광고가 준비되면 {@link BratanorVideoAdListener#onAdLoaded(String)} 이 호출된다. 
     * @param jsonString
     * @param bratanorVideoAdListener
     */
    public void initAd(String jsonString, BratanorVideoAdListener bratanorVideoAdListener) 
    {
		// Ignored while a request is in flight or an ad is ready. stopAd must reset the state to
		// LOADING before a new initAd is accepted.
		if(adState == AD_STATE_REQUESTING || adState == AD_STATE_READY)
		{
			Logger.logError("BratanorVideoAd Loading...");
		}
		else
		{
			// The listener is stored before parsing, so JSON and slot errors below reach it.
			this.listener = bratanorVideoAdListener;
			
			JSONObject mJson = null;
			
	        try
	        {
	            mJson = new JSONObject(jsonString);
	            // An empty object such as {} is reported as a parse error, the same as text that
	            // is not JSON.
	            if(mJson == null || mJson.length() < 1)
	            {
	            	if(this.listener != null)
	            	{
	            		this.listener.onAdError("JSON 파싱 오류", sessionKey);
	            	}
	            	resetAd();
	            	return;
	            }
	            
	        }
	        catch(JSONException ex)
	        {
	        	if(this.listener != null)
            	{
            		this.listener.onAdError("JSON 파싱 오류", sessionKey);
            	}
	            resetAd();
	            return;
	        }
	        
            String slotID = getJsonString(mJson, "adslotid");
            String userData = getJsonString(mJson, "userdata");
            String category = getJsonString(mJson, "category");
            String age = getJsonString(mJson, "age");
            String gender = getJsonString(mJson, "gender");
            
            
            // "videotimeout" must be an integer string in milliseconds. When it is absent, the
            // default of 10000 is restored instead of keeping the previous ad's value.
            if(!getJsonString(mJson,  "videotimeout").equals(""))
            {
            	// A non-numeric "videotimeout" is reported like malformed JSON.
            	try
            	{
            		this.videoTimeout = Integer.parseInt(getJsonString(mJson, "videotimeout"));
            	}
            	catch(NumberFormatException ex)
            	{
            		if(this.listener != null)
            		{
            			this.listener.onAdError("JSON 파싱 오류", sessionKey);
            		}
            		resetAd();
            		return;
            	}
            }
            else
            {
            	this.videoTimeout = 10000;
            }
            
            if(!getJsonString(mJson,  "resumetoplay").equals(""))
            {
            	// Boolean.parseBoolean is true only for "true" in any letter case. Any other text
            	// gives false.
            	this.resumeToPlay = Boolean.parseBoolean(getJsonString(mJson, "resumetoplay"));
            }
            else
            {
            	this.resumeToPlay = false;
            }
            
            if(!getJsonString(mJson,  "skipdisplaystop").equals(""))
            {
            	this.skipDisplayStop = Boolean.parseBoolean(getJsonString(mJson, "skipdisplaystop"));
            }
            else
            {
            	this.skipDisplayStop = false;
            }
            
            if(!getJsonString(mJson,  "requesttimeout").equals(""))
            {
            	try
            	{
            		// Written to a static field, so the request timeout applies to every instance
            		// and stays set until a later config changes it. An absent key keeps the
            		// earlier value.
            		BratanorConfig.defaultTimeout = Integer.parseInt(getJsonString(mJson, "requesttimeout"));
            	}
            	catch(NumberFormatException ex)
            	{
            		if(this.listener != null)
            		{
            			this.listener.onAdError("JSON 파싱 오류", sessionKey);
            		}
            		resetAd();
            		return;
            	}
            }
            
            String protocol = getJsonString(mJson, "protocol");
            String host = getJsonString(mJson, "host");
            String path = getJsonString(mJson, "path");
            
            //필수 변수 Check... null일 시 error callback 호출
            if(slotID != null && !slotID.equals(""))
            {
                // Initialize ad configuration
            	this.urlBuilder.setEndpoint(protocol, host, path);
            	this.urlBuilder.setAdParams(slotID, userData, category, age, gender);
            	
                adState = AD_STATE_REQUESTING;
                requestAd();
            }
            else
            {
            	if(this.listener != null)
            	{
            		this.listener.onAdError("adslotid 오류", sessionKey);
            	}
            	resetAd();
            }
        }
		
	}
	
    /**
     * 준비된 광고의 비디오 재생을 시작한다.
     * 광고가 준비된 상태에서만 동작한다.
     */
    public void startAd() 
    {
		// Works only in READY state, and does not change adState. The spinner is scheduled 500 ms
		// ahead, and prepareVideo does the actual loading.
		if(adState == AD_STATE_READY)
		{
			if(videoView != null)
			{
				videoView.setVisibility(VISIBLE);
				
			    uiHandler.removeMessages(SHOW_PROGRESS_DIALOG);
			    Message msg = new Message();
			    msg.what = SHOW_PROGRESS_DIALOG;
			    uiHandler.sendMessageDelayed(msg, 500);
			}
			
			prepareVideo();
		}
    }
    	
	/**
	 * True from the first onVideoStarted until completion, error or reset.
	 */
	public boolean isBratanorAdPlaying()
	{
		return videoPlaying;
	}
    
    private void requestAd()
    {
		// Until urlBuilder is ready, the request is retried every 100 ms, and the hasMessages
		// check keeps at most one retry pending.
		if(this.urlBuilder.isReady() == false)
		{
			if(uiHandler.hasMessages(AD_REQUEST_RETRY) == false)
			{
			    Message msg = new Message();
			    msg.what = AD_REQUEST_RETRY;
			    uiHandler.sendMessageDelayed(msg, 100);
			}
		}
		else
		{
			
			if(context == null)
			{
				return;
			}
			
			if(CommonUtils.hasNetworkPermissions(context))
			{
				Logger.logInfo(this.urlBuilder.buildUrl());

				// Fire request
				sessionKey = "";
				adRequester.startRequest(VAST_REQUEST_RECEIVE_SUCCESS, this.urlBuilder.buildUrl()+ "&bratanor=" + "A01");					
			}
			else
			{
				if(listener != null)
				{
					listener.onAdError("인터넷 연결 퍼미션 오류", sessionKey);
				}
				
				resetAd();
			}
			
			// Runs after the request has started, whether permission was granted or not. It
			// removes the previous ad until a new reply sets adInfo again.
			adInfo = null;
		}
    }
    
    
    private void prepareVideo()
    {
    	Logger.logInfo("prepareVideo");
    	// Needs a parsed ad and a player; without either, the listener gets a generic error and
    	// the ad is reset. Any exception thrown while setting up is reported the same way.
    	if(adInfo != null
    	&& videoView != null)
    	{
    		try
    		{
	    		setVisibility(VISIBLE);
	            mediaController = new MediaController(context);
	            mediaController.setAnchorView(videoView);
	
	            if(videoView == null)
	            {
	            	return;
	            }
	            
				videoView.setVisibility(VISIBLE);
				if(adInfo.getMediaFileUrl() != null)
				{
		            videoView.setVideoURI(adInfo.getMediaFileUrl());
		            videoView.requestFocus();
		            
		            //TIMEOUT setting
		            timeoutHandler.removeMessages(VIDEO_LOAD_TIMEOUT);
		            Message msg = new Message();
		            msg.what = VIDEO_LOAD_TIMEOUT;
		            // The timeout is posted before the prepared callback is set. onVideoStarted
		            // removes it once playback begins, and otherwise it resets the ad after
		            // videoTimeout ms.
		            timeoutHandler.sendMessageDelayed(msg, this.videoTimeout);
		            
		            videoView.setOnPreparedListener(new VideoPlayer.PreparedCallback() {
		            	@Override
						public void onReady(MediaPlayer mp) {
							Logger.logInfo("onPrepared");
							if(adInfo == null)
							{
					        	if(listener != null)
					        	{
					        		listener.onAdError("기타 오류", sessionKey);
					        	}
								resetAd();
								
								return;
							}
				
							// The spinner is scheduled again and shows if playback has not begun
							// 500 ms after preparation.
							uiHandler.removeMessages(SHOW_PROGRESS_DIALOG);
						    Message msg = new Message();
						    msg.what = SHOW_PROGRESS_DIALOG;
						    uiHandler.sendMessageDelayed(msg, 500);	
						    
						    // The task has to exist before videoView.start(), because
						    // onVideoStarted only schedules an existing task.
						    createProgressTask();
							if(mp != null)
							{
								Logger.logDebug("media width : " + mp.getVideoWidth() + ", media height : " + mp.getVideoHeight());
								Logger.logDebug("greatest common measure : " + CommonUtils.gcd(mp.getVideoWidth(), mp.getVideoHeight()));
								if(CommonUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
								{
									orientation = Configuration.ORIENTATION_PORTRAIT;
									videoView.setCurrentOrientation(orientation);
									if(portraitWidth > 0 && portraitHeight > 0)
									{
										videoView.setParentViewSize(orientation, portraitWidth, portraitHeight);
									}
								}
								else
								{
									orientation = Configuration.ORIENTATION_LANDSCAPE;
									videoView.setCurrentOrientation(orientation);
									if(landscapeWidth > 0 && landscapeHeight > 0)
									{
										videoView.setParentViewSize(orientation, landscapeWidth, landscapeHeight);
									}
								}
								
								updateVideoLayout();

							
								// The ad's charge time is used only when it ends at least 500 ms
								// before the media does. Example: duration 30000 with charge 15000
								// keeps 15000, but charge 29800 gives 30300, which is not below
								// 30000, so chargeTime becomes 29500. If reading the charge time
								// throws NumberFormatException, the fallback is the ad value minus
								// 1000.
								int duration = mp.getDuration();

								try
								{
									if(adInfo != null 
											&& (adInfo.getChargeTime() + 500) < duration)
									{
										chargeTime = adInfo.getChargeTime();								
									}
									else
									{
										chargeTime = (duration - 500);								
									}
									
									Logger.logInfo("Duration : " + duration + 
											", chargetime : " + chargeTime +
											" / real chargetime : " + adInfo.getChargeTime() );
								}
								catch(NumberFormatException ex)
								{
									chargeTime = adInfo.getChargeTime() - 1000;
								}
						
		
								// Reset for every preparation, so the quartile chain starts again
								// from the first mark.
								quarterReached = 0;
								if(adInfo != null)
								{
									quarter1Time = adInfo.getQuarterTime(1);
									quarter2Time = adInfo.getQuarterTime(2);
									quarter3Time = adInfo.getQuarterTime(3);
								}
						        
								videoView.start();
						    	
							}
							else
							{

				            	if(listener != null)
				            	{
				            		listener.onAdError("기타 오류", sessionKey);
				            	}
								resetAd();
							}
							
						}
					});
				}
				else
				{
					if(listener != null)
					{
						listener.onAdError("기타 오류", sessionKey);
					}
					resetAd();
				}
    		}
    		catch(Exception ex)
    		{
    			ex.printStackTrace();
            	if(listener != null)
            	{
            		listener.onAdError("기타 오류", sessionKey);
            	}
				resetAd();
    		}
    	}
    	else
    	{	        

    		if(listener != null)
    		{
    			listener.onAdError("기타 오류", sessionKey);
    		}

			resetAd();
    	}
    }
    
    /**
     * Hosts forward configuration changes here. Only the drawable state is refreshed; the size
     * work happens in onSizeChanged.
     */
    public void onConfigurationChanged() 
    {
    	if(videoView != null)
    	{
    		videoView.refreshDrawableState();
    	}
    }
    
    private void showProgress()
    {

    	// Clicks are turned off while the spinner is visible. hideProgress turns them back on.
    	uiHandler.removeMessages(SHOW_PROGRESS_DIALOG);
    	
    	setButtonsClickable(false);
		if(progressBar != null)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
    }
    
    private void hideProgress()
    {
    	uiHandler.removeMessages(SHOW_PROGRESS_DIALOG);

    	setButtonsClickable(true);
		if(progressBar != null)
		{
			progressBar.setVisibility(View.GONE);	
		}

	}
    
    /**
     * In extensionButtons, only brand buttons are switched. Logo buttons never get a click
     * listener.
     */
    private void setButtonsClickable(boolean isClickable)
    {
    	if(videoContainer != null)
    	{
    		videoContainer.setClickable(isClickable);
    	}
    	if(skipButton != null)
    	{
    		skipButton.setClickable(isClickable);
    	}
    	if(exActionButton != null)
    	{
    		exActionButton.setClickable(isClickable);
    	}
    	if(extensionButtons != null && extensionButtons.size() > 0)
    	{
			for(int i = 0; i < extensionButtons.size(); i++)
			{
				if(extensionButtons.get(i) != null)
				{
	    			if(extensionButtons.get(i).extensionInfo.kind == EXTENSION_TYPE_BRAND)
	    			{
	    				extensionButtons.get(i).setClickable(isClickable);
	    			}
				}
			}
    	}
    }
    
	/**
	 * Returns the view to LOADING so initAd is accepted again. It cancels pending messages, stops
	 * the timer, resets the player and clears the per-ad flags. View removal is posted to
	 * uiHandler. adInfo, the listener, chargeTagSent and quarterReached are not touched here; the
	 * next VAST reply or onReady resets them.
	 */
	private void resetAd() {
		Logger.logInfo("InitializeVideoView!!!!!!!!!!!!!!!!!!!!!!!");
		uiHandler.removeMessages(AD_REQUEST_RETRY);
		uiHandler.removeMessages(SHOW_PROGRESS_DIALOG);
		timeoutHandler.removeMessages(VIDEO_LOAD_TIMEOUT);
		
		uiHandler.sendEmptyMessage(EXTENSION_VIEW_RESET);
		setButtonsClickable(false);
		stopProgressTimer();
		
		paused = false;
		resumeToPlay = false;
		skipDisplayStop = false;
		if(videoView != null)
			videoView.reset();
		videoPlaying = false;
	
		startTagSent = false;
		impressionSent = false;
		skipShown = false;
		adState = AD_STATE_LOADING;
	}

    
    /**
     * A skip with a skip tag waits for that tag's reply, success or failure, to call onAdSkiped
     * and reset. Without a skip tag, it skips at once. pt is the position in milliseconds, or -1
     * when there is no player. Exceptions are swallowed.
     */
    private void onButtonClick(View v)
    {
    	try
    	{
    		
	        ExtensionView exButton = (ExtensionView)v;
	        if(exButton.extensionInfo.kind == EXTENSION_TYPE_SKIP)
	        {
	            if(adInfo != null && !adInfo.getSkipTag().equals(""))
	            {
	            	adRequester.startRequest(BratanorVideoAd.SKIP_TAG_REQUEST_SUCCESS, (adInfo.getSkipTag() + "&pt=" + this.getCurrentPosition()) + "&bratanor=" + "A01");
	            }
	            else
	            {
	            	if(listener != null)
	            	{
	            		listener.onAdSkiped(sessionKey);
	            	}
	                resetAd();
	            }
	        }
	        else
	        {
	            //clicked ad
	        	String clickType = "";
	        	// Brand buttons use their own click-through, tracking and impression URLs. Every
	        	// other kind uses the video's click-through and tracking, and has no impression
	        	// URL.
	        	if(exButton.extensionInfo.kind == EXTENSION_TYPE_BRAND)
	        	{
	        		clickType = "Brand";
	        	}
	        	else
	        	{
	        		clickType = "Action";
	        	}
	        	
	        	String clickThrough = "";
	        	String clickTracking = "";
	        	String impression = "";
	        	
	        	if(exButton.extensionInfo.kind == EXTENSION_TYPE_BRAND)
	        	{
	        		clickThrough = exButton.extensionInfo.clickThroughUrl;
	        		clickTracking = exButton.extensionInfo.clickTrackingUrl;
	        		impression = exButton.extensionInfo.impressionUrl;
	        	}
	        	else
	        	{
		        	if(adInfo != null)
		        	{
		                clickThrough = adInfo.getVideoclickThrough();
		                clickTracking = adInfo.getVideoClickTracking();
		        	}
	        	}
	        	
	        	if(clickThrough != null && !clickThrough.equals(""))
	        	{
	                if(!clickThrough.toLowerCase(Locale.US).contains("http://") 
	                && !clickThrough.toLowerCase(Locale.US).contains("https://"))
	                {
	                	//전화걸기 CLICK
	                	final String phoneNumber = clickThrough.replace("tel:", "");
	                	
	                	// The ad is paused before the call dialog opens. Cancel or back resumes
	                	// it. Confirming sends the tracking URLs and dials without resuming here.
	                	// If dialing throws, a notice appears whose OK button resumes.
	                	if(phoneServiceState == ServiceState.STATE_IN_SERVICE)
	                	{
	        	        	final String tClickType = clickType;
	        	        	final String tClickTracking = clickTracking;
	        	        	final String tImpression= impression;
	        	        	
	        	        	onPause();	
	        	        	AlertDialog chooseDialog = CommonUtils.createDialog(
	        						context, null, 
	        	        			phoneNumber, "취소", "통화",
	        	        		      	new DialogInterface.OnClickListener(){
	        	        		                  public void onClick(
	        	        		                		DialogInterface dialog, int which) {
	        	        		                      dialog.dismiss();	     
	        	        		                      onResume();	 
	        	        		                  }
	        	        		              },
	        	        		              new DialogInterface.OnClickListener(){
	        	        		                  public void onClick(
	        	        		                		  DialogInterface dialog, int which) {
	        	        		                      dialog.dismiss();
	        	        		                      
	        	        		                      if(listener != null)
	        	        		                      {
	        	        		                    	  listener.onAdClickThru(tClickType, sessionKey);
	        	        		                      }
	        	        		                      if(tClickTracking != null && !tClickTracking.equals(""))
	        	        		                      {
	        	        		                    	  adRequester.startRequest(ACTION_TAG_REQUEST_SUCCESS, 
	        	    		                                    (tClickTracking + getActionButtonParameter())
	        	    		                                    + "&pt=" + getCurrentPosition() + "&bratanor=" + "A01");
	        	        		                      }
	        	    		                          if(tImpression != null && !tImpression.equals(""))
	        	    		                          {
	        	    		                        	  adRequester.startRequest(ACTION_TAG_REQUEST_SUCCESS, 
	        	    		                                    (tImpression + getActionButtonParameter())
	        	    		                                    + "&pt=" + getCurrentPosition() + "&bratanor=" + "A01");
	        	    		                          }
	        	    		                          
	        	    		                          try
	        	        		                      {
	        	    		                        	  CommonUtils.dial(context, phoneNumber);
	        	        		                      }
	        	        		                      catch(Exception e)
	        	        		                      {
	        	        		                    	  e.printStackTrace();
	        	        		                    	//전화 걸기 실패
	        	        		                    	  AlertDialog failDialog = CommonUtils.createDialog(
	        	        		                    			  context, null, "전화 기능을 이용할 수 없는 상태입니다.", "확인", null,
	        	        		                    			  new DialogInterface.OnClickListener(){
	     	        		                		                  public void onClick(
	     	        		                		                		DialogInterface dialog, int which) {
	     	        		                		                      dialog.dismiss();	     
	     	        		                		                      onResume();	 
	     	        		                		                  }
	     	        		                		              },null);
	        	        		                    	  failDialog.show();
	        	        		                    	  TextView msg = (TextView)failDialog.findViewById(android.R.id.message);
	        	        		                    	  msg.setGravity(Gravity.CENTER);
	        	        		                      }
	        	        		                  }
	        	        		              }
	        	        		              );
	        	        	chooseDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
	        	        	{
	        	                @Override
	        	                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
	        	                {
	        	                	if(keyCode == KeyEvent.KEYCODE_BACK)
	        	                	{
	        	                		arg0.dismiss();
	        	                		onResume();
	        	                	}
	        	                	// Returning true consumes every key while the dialog is open,
	        	                	// so only back does anything, and it resumes the ad.
	        	                	return true;
	        	                }
	        	        	});
	        	        	chooseDialog.show();
	        	        	TextView msg = (TextView)chooseDialog.findViewById(android.R.id.message);
	        	        	msg.setGravity(Gravity.CENTER);
	                	}
	                	else
	                	{
	                		//전화 걸기 실패
	                		AlertDialog failDialog = CommonUtils.createDialog(
	                    			  context, null, "전화 기능을 이용할 수 없는 상태입니다.", "확인", null,
	                    			  new DialogInterface.OnClickListener(){
				                		                  public void onClick(
				                		                		DialogInterface dialog, int which) {
				                		                      dialog.dismiss();	     
				                		                      onResume();	 
				                		                  }
				                		              },null);
	                    	  failDialog.show();
	                    	  TextView msg = (TextView)failDialog.findViewById(android.R.id.message);
	                    	  msg.setGravity(Gravity.CENTER);
	                	}
	                }
	                else
	                {
	                	//사이트 이동 Click
	                	if(listener != null)
	                	{
	                		listener.onAdClickThru(clickType, sessionKey);
	                	}
	                	
	                	if(clickTracking != null && !clickTracking.equals(""))
	                	{
	                		adRequester.startRequest(ACTION_TAG_REQUEST_SUCCESS, (clickTracking + getActionButtonParameter())
	                				+ "&pt=" + getCurrentPosition() + "&bratanor=" + "A01");
                        }
                        if(impression != null && !impression.equals(""))
                        {
                        	adRequester.startRequest(ACTION_TAG_REQUEST_SUCCESS, (impression)
                				+ "&pt=" + getCurrentPosition() + "&bratanor=" + "A01");
                        }
	                    // Web targets notify the listener, send tracking and then open the URL
	                    // with an ACTION_VIEW intent. Playback is not paused by this method.
	                    Intent intent = new Intent("android.intent.action.VIEW");
	                    Uri uri = Uri.parse(clickThrough);
	                    intent.setData(uri);
	                    context.startActivity(intent);
	                }
	        	}
	        }
    	}
    	catch(Exception ex)
    	{
    		
    	}

    }
    
    private void addExtensionButtons(ArrayList<ExtensionInfo> eis, ExtensionBitmaps ebs)
    {
    	// Every button starts GONE. onVideoStarted shows the description, countdown and action
    	// buttons, EXTENSION_VIEW_DISPLAY shows skip, and the timer shows list buttons by start
    	// time.
    	for(int i = 0; i < eis.size(); i++)
    	{
    		ExtensionInfo ex = eis.get(i);
    		Logger.logInfo("Extension Button : " + ex.name + " / " + ex.kind + " / " + ex.label);
    		
    		switch(ex.kind)
    		{
	    		case EXTENSION_TYPE_ACTION_1:
	    		case EXTENSION_TYPE_ACTION_2:
	    		case EXTENSION_TYPE_ACTION_3:
	    		{
	    			exActionButton = new ExtensionView(context);
	    			// The ad duration is parsed as an integer for each bind. A value that is not
	    			// numeric throws out of this method, into the VAST success handler's catch.
	    			exActionButton.bind(ex, ebs, Integer.parseInt(adInfo.getAdDuration()));
			    	
			    	videoContainer.addView(exActionButton, exActionButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			    	//set listener
			    	exActionButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							onButtonClick(v);
						}
					});
			    	exActionButton.setVisibility(View.GONE);
			    	break;
	    		}
	    		case EXTENSION_TYPE_BRAND:
	    		case EXTENSION_TYPE_LOGO:
	    		{
	    			ExtensionView exButton = new ExtensionView(context);
	    			exButton.bind(ex, ebs, Integer.parseInt(adInfo.getAdDuration()));
			    	
			    	videoContainer.addView(exButton, exButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			    	//set listener
			    	if(ex.kind == EXTENSION_TYPE_BRAND){
			    	exButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							onButtonClick(v);
						}
					});
			    	}
			    	// Brand and logo buttons go into extensionButtons, where the timer shows and
			    	// hides them by start and end time. Action, skip, description and countdown
			    	// buttons are kept in their own fields.
			    	extensionButtons.add(exButton);
			    	exButton.setVisibility(View.GONE);
			    	break;
			    }
	    		case EXTENSION_TYPE_SKIP:
	    		{
	    			skipButton = new ExtensionView(context);
	    			skipButton.bind(ex, ebs, Integer.parseInt(adInfo.getAdDuration()));
	    	    	
	    			skipButton.setOnClickListener(new View.OnClickListener()
	    			{
	    				public void onClick(View v)
	    				{
	    					onButtonClick(v);
	    				}
	    			});
			    	videoContainer.addView(skipButton, skipButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			    	skipButton.setVisibility(View.GONE);
	    			break;
			    }
	    		case EXTENSION_TYPE_DESCRIPTION:
			    {
			    	descriptionButton = new ExtensionView(context);
			    	descriptionButton.bind(ex, ebs, Integer.parseInt(adInfo.getAdDuration()));
			    	
			    	videoContainer.addView(descriptionButton, descriptionButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			    	descriptionButton.setVisibility(View.GONE);
			    	break;
			    }
	    		case EXTENSION_TYPE_COUNTDOWN:
			    {
			    	progressButton = new ExtensionView(context);
			    	progressButton.bind(ex, ebs, Integer.parseInt(adInfo.getAdDuration()));
			    	
			    	videoContainer.addView(progressButton, progressButton.buildLayoutParams(videoContainer.getWidth(), videoContainer.getHeight()));
			    	progressButton.setVisibility(View.GONE);
			    	break;
			    }
    		}
    	}
    }
    
    /**
     * Runs on the main thread from EXTENSION_VIEW_RESET. It removes every overlay button, hides
     * the player and spinner, and makes the whole view INVISIBLE until prepareVideo shows it
     * again.
     */
    private void clearExtensionViews()
    {
    	Logger.logInfo("-------- Reset views state");
    	if(progressBar != null)
    	{
    		progressBar.setVisibility(GONE);
    	}
    	if(videoView != null)
    	{
    		videoView.setVisibility(GONE);
    	}
    	if(skipButton != null)
    	{
    		skipButton.setVisibility(View.GONE);
    		videoContainer.removeView(skipButton);
		    skipButton = null;
    	}
    	if(descriptionButton != null)
    	{
    		descriptionButton.setVisibility(View.GONE);
    		videoContainer.removeView(descriptionButton);
    		descriptionButton = null;
    	}
    	if(progressButton != null)
    	{
    		progressButton.setVisibility(View.GONE);
    		videoContainer.removeView(progressButton);
    		progressButton = null;
    	}
    	if(exActionButton != null)
    	{
    		exActionButton.setVisibility(View.GONE);
    		videoContainer.removeView(exActionButton);
    		exActionButton = null;
    	}
    	if(extensionButtons != null && extensionButtons.size() > 0)
    	{
			for(int i = 0; i < extensionButtons.size(); i++)
			{
				if(extensionButtons.get(i) != null)
				{
					extensionButtons.get(i).setVisibility(View.GONE);
	    			videoContainer.removeView(extensionButtons.get(i));
				}
			}
    		extensionButtons.clear();
    	}
    	setVisibility(INVISIBLE);
    	hideProgress();
    	invalidate();
    }

    /**
     * Stops the timer and cancels a pending ad retry and the load timeout. Once playback has
     * started, the player is only paused and onResume decides what happens next. Before that, it
     * is stopped and the prepared callback is detached, so a load in progress will not start.
     */
    public void onPause()
    {
    	paused = true;
    	setButtonsClickable(false);
		uiHandler.removeMessages(AD_REQUEST_RETRY);
		timeoutHandler.removeMessages(VIDEO_LOAD_TIMEOUT);
    	stopProgressTimer();

		if(videoPlaying)
		{	        		        		
			if(videoView != null)
			{
				if(videoView.getCurrentState() == VIDEO_STATE_PLAYING)
				{
					//PAUSE
		    		videoView.pause();
	    		}
			}
		}
		else
		{
			if(videoView != null)
			{
				videoView.stop();
				videoView.setOnPreparedListener(null);
			}
		}
    }
	
	/**
	 * Cancels messages and the timer, stops and releases the player, drops the dispatcher and the
	 * listener, and removes the phone listeners. The view is then unusable, because videoView and
	 * urlBuilder are null afterwards.
	 */
	public void onDestroy() {
		uiHandler.removeMessages(AD_REQUEST_RETRY);
		uiHandler.removeMessages(SHOW_PROGRESS_DIALOG);
		timeoutHandler.removeMessages(VIDEO_LOAD_TIMEOUT);
		urlBuilder = null;
        stopProgressTimer();

		if(videoView != null)
		{
			try
			{
			    if(videoView.isPlaying()){
			        videoView.pause();
			        videoView.stop();
			    }
			    videoView.reset();
			}
			catch(IllegalStateException e)
			{
			    e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		videoPlaying = false;
		if(videoView != null){
			videoView.release();
			videoView = null;
		}
		
		adRequester = null;
		listener = null;
		
		// The phone listeners registered in initialize are removed, so the system no longer holds
		// this view.
		if(CommonUtils.hasPhoneStatePermission(context))
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
		}
		
		// Posted so the view tree is cleared on the main thread after the calls above have run.
		uiHandler.sendEmptyMessage(ALL_VIEWS_RESET);
		System.gc();
	}
	
	/**
	 * Resets with no listener callback, then detaches the prepared callback so a load in progress
	 * does not start playback.
	 */
	public void stopAd()
	{
		resetAd();
		
		if(videoView != null)
		{
			videoView.setOnPreparedListener(null);
		}
	}
	
	private int getCurrentPosition()
	{
		if(videoView != null)
		{
			return videoView.getCurrentPosition();
		}
		else
			return -1;
	}
	
	/**
	 * Maps a 0 to 100 value onto the player's 0.0 to 1.0 scale, so 50 becomes 0.5. The value is
	 * not clamped, and nothing happens without a player.
	 */
	public void setVolume(int volume){
		if(videoView != null){ 
			float vol = volume/100f;
			videoView.setMediaVolume(vol);
		}
	}
}
