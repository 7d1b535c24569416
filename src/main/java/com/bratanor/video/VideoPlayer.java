package com.bratanor.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bratanor.util.CommonUtils;
import com.bratanor.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * SurfaceView 기반 미디어 플레이어 클래스.
 * - MediaPlayer 및 기타 외부 변수들을 총괄하여 처리한다.
 * - 상태값 : -1 error, 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused
 */
public class VideoPlayer extends SurfaceView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, 
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

	private Context context;								// Context
	private int state = 0;									// MediaPlayer의 현재 상태
	private MediaPlayer mediaPlayer;						// 미디어 플레이어
	private String videoUri;								// URI 경로
	private SurfaceHolder surfaceHolder;					// Surface Holder
	private boolean prepared = false;						// prepared() 호출 후 true

	private int duration = -1;								// 동영상 총 길이를 저장하고 있는 변수
	private int savedPosition=0;							// 재생시간 저장

	private int videoWidth = -1;							// prepared 후 갱신된 비디오의 실제 넓이
	private int videoHeight = -1;							// prepared 후 갱신된 비디오의 실제 높이
	private int fixedRatioWidth = -1;						// 비디오의 가로 비율
	private int fixedRatioHeight = -1;						// 비디오의 세로 비율

	private int portraitWidth = -1;							// 부모 View의 사이즈(portrait)
	private int portraitHeight = -1;
	private int landscapeWidth = -1;						// 부모 View의 사이즈(landscape)
	private int landscapeHeight = -1;
	private boolean portraitSet = false;					// portrait 사이즈 셋팅 완료
	private boolean landscapeSet = false;					// landscape 사이즈 셋팅 완료
	private int fixedPortraitWidth = 0;						// 세로 방향에서 비율을 유지한 비디오 출력 크기
	private int fixedPortraitHeight = 0;
	private int fixedLandscapeWidth = 0;					// 가로 방향에서 비율을 유지한 비디오 출력 크기
	private int fixedLandscapeHeight = 0;
	private boolean timerRunning = false;					// timer 작동 여부

	private int orientation = Configuration.ORIENTATION_PORTRAIT;	// 현재 화면의 orientation
	private int measuredWidthSpec, measuredHeightSpec;				// onMeasure()에서 들어온 사이즈

	private float volume = -1;									// 음량(음수이면 설정하지 않음)

	private Timer timer;										// 0.1초 간격으로 재생 위치를 확인하는 타이머
	private TimerTask timerTask;								// 0.1초 간격으로 재생 위치를 확인하는 태스크
	private boolean surfaceDestroyed = false;					// surface가 destory되면 true.
	private VideoPlayerListener listener;						// End, Start, Error 등의 VideoPlayer의 이벤트 리스너
	private PreparedCallback preparedCallback;					
	/**
	 * Runs on the main looper so that Timer-thread and MediaPlayer callbacks can post view work
	 * here.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 104 :		// 비디오 View 크기 갱신
				updateVideoSize();
				break;
				
			case 10000 :	// 재생 시작 알림
				if(listener != null) {
					listener.onVideoStarted();
				}
				break;
				
			default : break;
			}
		};
	};
	
	/**
	 * 버퍼 업데이트 리스너
	 */
	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};
	
	/**
	 * Constructor
	 * @param context
	 */
	public VideoPlayer(Context context) {
		super(context);
		this.context = context;
		// Without a context, init() is skipped and the surface callbacks are never registered.
		if(this.context != null) {
			orientation = CommonUtils.getOrientation(this.context);
			init();
		}
	}
	
	/**
	 * VideoView Initialize
	 */
	private void init() {
		videoWidth = -1;
		videoHeight = -1;
		
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    surfaceHolder.lockCanvas();
		
	    setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		state = 0;
		surfaceDestroyed = false;
		prepareTimerTask();
	}

	/**
	 * Progress Timer Task 생성. 재생 위치가 0보다 커지면 진행 이벤트를 전달하고 타이머를 취소함.
	 * pause 될 경우 cancel 된다.
	 */
	private synchronized void prepareTimerTask() {
		if(timer != null) {
			timer.cancel(); timer.purge();
			if(timerTask != null) timerTask.cancel();
		}
		
		// The task is only rebuilt when cancelTimer() has nulled it, so a task that is still
		// pending is kept.
		if(timerTask == null) {
			timerTask = new TimerTask() {
				
				@Override
				public void run() {
					Logger.logDebug("TimerTask Start ----");
					// This runs on the Timer thread, so the start event goes through the
					// main-looper handler. It fires once, when the position first goes past 0, and
					// then the task stops the timer. onVideoStarted therefore marks the start of
					// playback, not a periodic tick.
					int position = getCurrentPosition();
					if(position > 0) {
						handler.sendEmptyMessage(10000);
						cancelTimer();
					}
				}
			};
		}
	}
	
	/**
	 * Progress Timer 시작. 0.1초마다 Task 실행함.
	 */
	private synchronized void startTimer() {
		Logger.logDebug("Video ------- startTimer() ---- ");
		// cancelTimer() nulls timerTask, and a TimerTask cannot be scheduled twice. After a
		// cancel, the timer stays off until prepareTimerTask() builds a new task.
		if(timerRunning == false && timerTask != null) {
			timerRunning = true;
			// A cancelled java.util.Timer cannot schedule again, so each start needs a new one.
			// The first run is immediate, and later runs come every 100 ms.
			timer = new Timer();
			timer.schedule(timerTask, 0, 100);
		}
	}
	
	/**
	 * Progress Timer 취소. Timer 스레드와 메인 스레드가 함께 부르므로 타이머 메서드들은 synchronized.
	 */
	private synchronized void cancelTimer() {
		Logger.logDebug("Video cancelTimer");
		if(timerRunning) {
			timerRunning = false;
			if(timer != null) {
				timer.cancel(); timer.purge(); timer = null;
			}
			
			if(timerTask != null) {
				timerTask.cancel(); timerTask = null;
			}
		}
	}
	
	/**
	 * VideoPlayer에 URI 경로를 셋팅하고 실제로 비디오 재생 준비를 함.
	 * @param uri
	 */
	public void setVideoURI(String uri) {
		videoUri = uri;
		openVideo();
		invalidate();
	}
	
	/**
	 * 현재 video의 재생을 준비함
	 */
	private void openVideo() {
		if(videoUri == null || surfaceHolder == null) {
			return;
		}
		
		// This asks the music service to pause before the new video is prepared.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);
		// 이전 비디오의 진행 타이머를 멈추고 새 비디오용 Task를 준비한다.
		cancelTimer(); prepareTimerTask();
		try {
			if(mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			
			// reset() returns a reused player to idle so setDataSource() is accepted again. Stored
			// volume is reapplied only when it is 0 or above.
			mediaPlayer.reset();
			if(volume >= 0) mediaPlayer.setVolume(volume, volume);
			
			duration = -1;
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mediaPlayer.setDataSource(videoUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
			// State 1 means preparing: onPrepared later moves it to 2, and any exception above
			// sets it to -1 and reports MEDIA_ERROR_UNKNOWN.
			state = 1;

		} catch (Exception e) {
			e.printStackTrace();
			state = -1;
			if(listener != null) {
				listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN);
			}
		}
	}

	/**
	 * MediaPlayer의 모든 Listener를 해제함.
	 */
	private void clearMediaListeners() {
		mediaPlayer.setOnPreparedListener(null);
		mediaPlayer.setOnVideoSizeChangedListener(null);
		mediaPlayer.setOnCompletionListener(null);
		mediaPlayer.setOnErrorListener(null);
		mediaPlayer.setOnBufferingUpdateListener(null);
	}
	
	/**
	 * 미디어 플레이어의 내부 리소스를 해제함.
	 */
	public void release() {
		Logger.logInfo("================ VideoPlayer release : " + mediaPlayer + " ================");
		cancelTimer();
		if(mediaPlayer != null) {
			try {
				mediaPlayer.pause();
				mediaPlayer.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The native player is released in every state, even when pause or stop threw. The
				// listeners are cleared and the field nulled, so the next openVideo() creates a new
				// player.
				mediaPlayer.release();
			}
			clearMediaListeners();
			mediaPlayer = null;
			resetState();
		}
	}
	
	/**
	 * 미디어 플레이어의 내부 리소스를 초기화 함.
	 */
	public void reset() {
		Logger.logInfo("================ VideoPlayer reset : " + mediaPlayer + " ================");
		cancelTimer();
		if(mediaPlayer != null) {
			try {
				if(isPlaying()) {
					mediaPlayer.pause();
					mediaPlayer.stop();
				}
				if(isPlayable()) mediaPlayer.reset();
				
			} catch (Exception e) {
				e.printStackTrace();
				if(listener != null) listener.onError(mediaPlayer,MediaPlayer.MEDIA_ERROR_UNKNOWN);
			}
			// The listeners are cleared here, and openVideo() registers them again.
			prepareTimerTask();
			resetState();
			clearMediaListeners();
		}
	}
	
	/**
	 * 비디오의 Size, Mode 등의 상태를 초기화함.
	 */
	private void resetState() {
		state = 0; prepared = false;
		portraitSet = false; landscapeSet = false;
		portraitWidth = -1; portraitHeight = -1;
		landscapeWidth = -1; landscapeHeight = -1;
		videoWidth = -1; videoHeight = -1;
	}

	/**
	 * VideoView의 부모 View의 사이즈를 셋팅한다.
	 */
	public void setParentViewSize(int orientation, int w, int h) {
		Logger.logInfo("setParentViewSize : " + orientation + " / " + w + " / " + h);
		// The first valid size for each orientation is stored, and later ones are ignored until
		// resetState(). A landscape size is taken only when w > h. Every valid call still queues a
		// view size refresh.
		if(w > 0 && h > 0) {
			switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT :
				if(portraitSet == false)  {
					portraitSet = true;
					portraitWidth = w; portraitHeight = h;}
				
				if(portraitSet == true) {
					//고정 크기가 아직 없을 때만 setFixedVideoSize()에서 계산됨
					if(prepared) setFixedVideoSize(orientation);
					handler.sendEmptyMessage(104);
				}
				break;
				
			case Configuration.ORIENTATION_LANDSCAPE :
				if(w > h && landscapeSet == false) {
					landscapeSet = true; 
					landscapeWidth = w; landscapeHeight = h;}
				
				if(landscapeSet == true) {
					//고정 크기가 아직 없을 때만 setFixedVideoSize()에서 계산됨
					if(prepared) setFixedVideoSize(orientation);
					handler.sendEmptyMessage(104);
				}
				break;
			default : break;
			}
		}
	}

	/**
	 * 현재 화면의 orientation을 설정한다. portrait/landscape 외의 값은 portrait로 처리한다.
	 */
	public void setCurrentOrientation(int orientation) {
		Logger.logInfo("BKVideoPlayer - Set Current orientation : " + (orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
		switch (orientation) {
			case Configuration.ORIENTATION_PORTRAIT : case Configuration.ORIENTATION_LANDSCAPE :
				// A refresh is queued only when the orientation actually changes. Unknown values
				// fall back to portrait with no refresh.
				if(this.orientation != orientation) handler.sendEmptyMessage(104);
				this.orientation = orientation;
				break;
			default : this.orientation = Configuration.ORIENTATION_PORTRAIT; break;
		}
	}

	@Override
	public void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);
		this.measuredWidthSpec = wSpec;
		this.measuredHeightSpec = hSpec;
	}
	
	/**
	 * 비디오 출력 크기에 맞춰 View의 크기를 갱신한다.
	 */
	public void updateVideoSize() {
		CommonUtils.ScreenSize size = getVideoSize();
		int w = size.getWidth(); int h = size.getHeight();
		
		if(w <= 0 || h <= 0) {
			// When no size is known yet for this orientation, the sizes of the onMeasure specs are
			// used as the dimensions.
			w = MeasureSpec.getSize(measuredWidthSpec); h = MeasureSpec.getSize(measuredHeightSpec);
		}
		setMeasuredDimension(w, h);
		if(surfaceHolder != null) surfaceHolder.setFixedSize(w, h);
		refreshDrawableState();
		Logger.logInfo("BKVideoPlayer size Changed(width : " + w + ", changed Height : " + h + ")");
	}
	
	/**
	 * 비디오가 준비되었을때의 콜백 등록
	 * @param listener
	 */
	public void setOnPreparedListener(PreparedCallback listener) { preparedCallback = listener; }
	
	/**
	 * 비디오 상태변화에 따른 콜백을 등록한다.
	 * @param listener : onCompletion, onVideoStarted, onError, onFixedSizeSet
	 */
	public void setOnVideoPlayerListener(VideoPlayerListener listener) { this.listener = listener; }
	
	/**
	 * VideoPlayer의 상태를 판별하여 재생이 가능한지의 여부 리턴
	 * @return true이면 재생 가능
	 */
	private boolean isPlayable() {
		// This is true only for states 2, 3 and 4 with a player present.
		if(mediaPlayer != null && state != -1 && state != 0 && state != 1) { return true; }
		else { return false; }
	}
	
	/**
	 * VideoPlayer의 상태값을 가져온다.
	 * @return 상태 int 값
	 */
	public int getCurrentState() {
		return state;
	}
	
	/**
	 * 현재 재생 위치를 가져온다. 실패하면 -1
	 */
	public int getCurrentPosition() {
		// The result is -1 when there is no player or the call throws.
		int position = -1;
		try {
			if(mediaPlayer != null) {
				position = mediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			position = -1;
		}
		return position;
	}

	/**
	 * 동영상 총 길이를 가져온다. 실패하면 -1
	 */
	public int getDuration() {
		try {
			if(mediaPlayer != null) {
				// The last successful value is cached. It is returned as-is when there is no
				// player, and -1 is returned on an exception.
				duration = mediaPlayer.getDuration();
			}
		} catch (Exception e) {
			return -1;
		}
		return duration;
	}
	
	public boolean isPlaying() {
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			return true;
		} else return false;
	}
	
	public void pause() {
		cancelTimer();
		if(mediaPlayer != null) {
			Logger.logInfo("================ VideoPlayer pause : " + mediaPlayer + " ================");
		}
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			// The position is saved, and the state set to 4, only if the player is actually
			// playing. Otherwise state stays unchanged.
			savedPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
			state = 4;
		}
	}
	
	/**
	 * Video Resume(BackGround <-> Visible)
	 */
	public void resume() {
		if(mediaPlayer != null) {
			Logger.logInfo("================ VideoPlayer resume : " + mediaPlayer + " ================ " + state + " / " + surfaceDestroyed);
		}
		// Resuming is allowed only from state 4 while the surface is alive. start() comes before
		// seekTo(savedPosition), and savedPosition is cleared afterwards.
		if(mediaPlayer != null && state == 4 && surfaceDestroyed == false) {
			mediaPlayer.start();
			mediaPlayer.seekTo(savedPosition);
			state = 3; savedPosition = 0;
		}
	}

	public void start() {
		Logger.logInfo("================ VideoPlayer start : " + isPlayable() + " ================");
		if(isPlayable()) {
			mediaPlayer.start();
			state = 3;
		}
	}

	public void stop() {
		Logger.logInfo("================ VideoPlayer stop : " + mediaPlayer + " ================");
		cancelTimer();
		// A stopped player must be prepared again, as an initialized one, so start() and resume()
		// leave it alone.
		if(mediaPlayer != null) { mediaPlayer.stop(); state = 1; }
	}
	
	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.logInfo("================ Surface surfaceChanged ================");
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.logInfo("================ Surface created ================");
		try {
			if(mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			
			// This branch covers a player that was paused while the surface was gone. It
			// reattaches the new surface and resumes from savedPosition. In every other case, only
			// the display and the prepared listener are rebound.
			if(mediaPlayer != null && state == 4 && surfaceDestroyed == true) {
				mediaPlayer.setDisplay(holder);
				mediaPlayer.start();
				mediaPlayer.seekTo(savedPosition);
				state = 3; savedPosition = 0;
				
			} else {
				mediaPlayer.setDisplay(holder);
				mediaPlayer.setOnPreparedListener(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			if(listener != null) listener.onError(mediaPlayer, -1);
		}
		surfaceDestroyed = false;
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.logInfo("================== Surface destroyed =====================");
		surfaceDestroyed = true;
	}
	
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.logDebug("BKVideoPlayer - onPrepared");
		prepared = true;
		state = 2;

		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		fixedRatioWidth = videoWidth; fixedRatioHeight = videoHeight;
		
		// A prepared source with a zero width or height is treated as an error, and onReady is not
		// called. The order matters: the size refresh is queued before onReady, and the progress
		// timer starts last.
		if(videoWidth > 0 && videoHeight > 0){
			handler.sendEmptyMessage(104);
			
			//1.비디오 사이즈 셋팅 후 VideoPlayer에 Ready Callback 전달
			if(preparedCallback != null && mediaPlayer != null) preparedCallback.onReady(mediaPlayer);
			
			startTimer();

		} else {
			state = -1;
			if(listener != null && mediaPlayer != null) {
				listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(mp != null && listener != null) listener.onCompletion(mediaPlayer);
		cancelTimer();
	}

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.logInfo("MediaPlayer error(what : " + what + ", extra : " + extra + ")");
		// The (-38, 0) pair is only logged and is not passed to the listener. It counts as handled,
		// so MediaPlayer does not go on to call onCompletion for it. For any other error false
		// would call onCompletion, but the listener's onError has reset and cleared it by then.
		if(what == -38 && extra == 0) {
			Logger.logInfo("MediaPlayer Skip error (" + what + ", " + extra + ")");
			return true;
		} else {
			if(listener != null && mediaPlayer != null) listener.onError(mediaPlayer, what);
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(android.media.MediaPlayer, int, int)
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Logger.logInfo("onVideoSizeChanged : " + width + " / " + height);
	}
	
	/**
	 * 현재 orientation에 맞는 비디오 출력 크기를 가져온다.(setFixedVideoSize를 호출한 후 가져오면 된다.)
	 */
	public CommonUtils.ScreenSize getVideoSize() {
		int w = -1, h = -1;
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(landscapeSet == true) {
				if(fixedLandscapeWidth > 0 && fixedLandscapeHeight > 0) {
					w = fixedLandscapeWidth; h = fixedLandscapeHeight;

				} else {
					// Before the fixed size exists, the parent box is fitted to 16:9. If the
					// parent size for the current orientation is not set, the result is (-1, -1).
					CommonUtils.ScreenSize size = computeOptimalSize(landscapeWidth, landscapeHeight, 16, 9);
					w = size.getWidth(); h = size.getHeight();
				}
			}
			
			
		} else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(portraitSet == true) {
				if(fixedPortraitWidth > 0 && fixedPortraitHeight > 0) {
					w = fixedPortraitWidth; h = fixedPortraitHeight;
					
				} else {
					CommonUtils.ScreenSize size = computeOptimalSize(portraitWidth, portraitHeight, 16, 9);
					w = size.getWidth(); h = size.getHeight();
				}
			}
		}
		Logger.logInfo("getVideoSize : " + w + " / " + h);
		return new CommonUtils.ScreenSize(w, h);
	}
	

	/**
	 * 동영상 비율에 따른 비디오 크기 셋팅. 비율값이 없으면 16:9를 사용한다.
	 */
	private void setFixedVideoSize(int orientation) {
		int wd, hd;
		// Without a ratio set in fixedRatioWidth and fixedRatioHeight, the fixed size falls back
		// to 16:9.
		if(fixedRatioWidth <= 0 || fixedRatioHeight <= 0) {
			wd = 16; hd = 9;
		} else {
			wd = fixedRatioWidth; hd = fixedRatioHeight;
		}
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Each orientation's fixed size is computed only once, the first time a parent size is
			// present. resetState() does not clear these fields, so the value survives reset() and
			// release().
			if(fixedLandscapeWidth <= 0 && fixedLandscapeHeight <= 0 && landscapeWidth > 0 && landscapeHeight > 0) {
				CommonUtils.ScreenSize size = computeOptimalSize(landscapeWidth, landscapeHeight, wd, hd);
				fixedLandscapeWidth = size.getWidth(); fixedLandscapeHeight = size.getHeight();
				if(listener != null) listener.onFixedSizeSet();
				Logger.logInfo("Land Fixed video size set!!(w" + fixedLandscapeWidth + ",h" + fixedLandscapeHeight + ")");
			}
			
		} else {
			if(fixedPortraitWidth <= 0 && fixedPortraitHeight <= 0 && portraitWidth > 0 && portraitHeight > 0) {
				CommonUtils.ScreenSize size = computeOptimalSize(portraitWidth, portraitHeight, wd, hd);
				fixedPortraitWidth = size.getWidth(); fixedPortraitHeight = size.getHeight();
				if(listener != null) listener.onFixedSizeSet();
				Logger.logInfo("Port Fixed video size set!!(w" + fixedPortraitWidth + ",h" + fixedPortraitHeight + ")");
			}
		}
	}
	
	/**
	 * wRatio : hRatio = newWidth : newHeight, (newWidth, newHeight) => wRatio, hRatio를 최대로 만족하는 weidth, height) 리턴
	 * - newWidth <= prevWidth && newHeight <= prevHeight 인 경우
	 */
	private CommonUtils.ScreenSize computeOptimalSize(int prevWidth, int prevHeight, int wRatio, int hRatio) {
		CommonUtils.ScreenSize size = null;

		//1.비율값이 없으면 16:9로 셋팅한다.
		if(wRatio == -1 || hRatio == -1) {
			wRatio = 16;
			hRatio = 9;
		}
		
		int newWidth = 0;
		int newHeight = 0;
		newWidth = prevWidth;
		// Worked example for 16:9: a 1080x1920 box gives height ceil(1080/16*9) = ceil(607.5) =
		// 608, which fits, so the result is 1080x608. A 1920x1000 box gives height 1080, which is
		// over 1000, so the width is refit: ceil(1000/9*16) = 1778, giving 1778x1000.
		newHeight = (int)Math.ceil(((float)prevWidth/wRatio)*hRatio);
		if(newWidth > prevWidth || newHeight > prevHeight) {
			newWidth = (int)Math.ceil(((float)prevHeight/hRatio)*wRatio);
			newHeight = prevHeight;
		}

		size = new CommonUtils.ScreenSize(newWidth, newHeight);
		Logger.logInfo("getOptimalVideoSize : " + prevWidth + " / " + prevHeight + " / " + wRatio + " / " + hRatio + " / " + newWidth + " / " + newHeight);
		return size;
	}
	
	public float getMediaVolume() {
		return volume;
	}
	
	public void setMediaVolume(float v) {
		volume = v;
		// The value is kept so that openVideo() can reapply it to a reset player.
		if(mediaPlayer != null) mediaPlayer.setVolume(v, v);
	}
	
	public interface VideoPlayerListener {
		public void onCompletion(MediaPlayer mp);
		public void onVideoStarted();
		public void onError(MediaPlayer mp, int what);
		public void onFixedSizeSet();
	}
	
	public interface PreparedCallback {
		public void onReady(MediaPlayer mp);
	}
	
}
