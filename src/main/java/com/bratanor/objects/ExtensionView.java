/*
 * Renders one ad extension inside a RelativeLayout, either as a single icon button (type 200) or
 * as a box of text or sprite-image elements (type 100), and keeps one countdown element current
 * while the ad plays. bind must come first: it parses the start and end times, builds the child
 * views and records which child is the countdown; buildLayoutParams then sizes and places the view
 * within its parent. During playback updateCountdown (kind 50000) and setSkipDescriptionTime (kind
 * 40000) turn the play position into seconds and post the change to the UI thread, which needs the
 * context to be an Activity. Size strings pass through parsePx, which treats plain numbers and
 * "px" values alike as dp.
 */
package com.bratanor.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratanor.util.CommonUtils;
import com.bratanor.util.IconCache;

import java.util.ArrayList;
import java.util.Locale;

public class ExtensionView extends RelativeLayout {
	private IconCache downloader;
	private ImageButton iconButton;
	private Context context;
	private ArrayList<TextView> textViews;
	private ArrayList<ImageView> imageViews;

	public ExtensionInfo extensionInfo;
	public ExtensionBitmaps bitmaps;
	private int layoutWidth = 0;
	private int layoutHeight = 0;

	/**
	 * Milliseconds from convertTimeToMs; stay -1 when absent or when parsing throws.
	 */
	public int startTime = -1;
	public int endTime = -1;
	public boolean enabled = false;

	/**
	 * Indexes textViews or imageViews, whichever list the elements were built into; -1 means no
	 * countdown.
	 */
	private int countdownIndex = -1;
	private String countdownFormat = "";
	private String countdownDirection = "";

	/**
	 * Seconds the kind-40000 countdown starts from, taken from the first element whose text parses
	 * as an integer; -1 until then.
	 */
	private int totalSeconds = -1;
	/**
	 * Only ever lowered by setSkipDescriptionTime, never raised.
	 */
	private int remainingSeconds = 0;
	/**
	 * Last second drawn into the image countdown, so the digits are rebuilt only when the shown
	 * value changes.
	 */
	private int lastSecond = -1;
	
	/**
	 * Ad length in ms; 16000 or more picks frame 2 (type 1000), less picks frame 3 (type 1001).
	 */
	private int durationMillis = -1;

	public ExtensionView(Context context) {
		super(context);
		this.context = context;
		downloader = new IconCache(this.context);
		this.textViews = new ArrayList<>();
		this.imageViews = new ArrayList<>();
	}

	/**
	 * Views are added on each call and the view lists are never cleared, so this is meant to run
	 * once per view.
	 */
	public void bind(ExtensionInfo extensionInfo, ExtensionBitmaps bitmap, int duration) {
		this.extensionInfo = extensionInfo;
		this.bitmaps = bitmap;
		this.durationMillis = duration;
		try {
			if(this.extensionInfo.startTime != null && !this.extensionInfo.startTime.equals("")) {
				this.startTime = Integer.parseInt(CommonUtils.convertTimeToMs(this.extensionInfo.startTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if(this.extensionInfo.endTime != null && !this.extensionInfo.endTime.equals("")) {
				this.endTime = Integer.parseInt(CommonUtils.convertTimeToMs(this.extensionInfo.endTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A type-200 extension is one full-size icon that neither takes focus nor handles clicks.
		if (this.extensionInfo.type == 200) {
			this.iconButton = new ImageButton(context);
			downloader.loadIcon(this.extensionInfo.iconUrl, iconButton, true);
			iconButton.setFocusable(false);
			iconButton.setClickable(false);
			this.addView(iconButton, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		} else if (this.extensionInfo.type == 100) {
			if(this.extensionInfo.elements.size() > 0) {
				for (int i = 0; i < this.extensionInfo.elements.size(); i++) {
					try {
						// The condition does not change inside the loop, so all elements become
						// images or all become text, and countdownIndex always refers to a single
						// list.
						if(bitmaps != null && bitmaps.hasUrl() 
								&& this.extensionInfo.useImages) {
							ImageView imageView = new ImageView(context);
							imageView.setFocusable(false);
							imageView.setClickable(false);
							
							if(this.extensionInfo.kind == 40000) {
								// Only the first parseable text counts; element texts "abc" then
								// "15" give 15 seconds.
								if(totalSeconds == -1) {
									try {
										totalSeconds = Integer.parseInt(extensionInfo.elements.get(i).text);
										remainingSeconds = totalSeconds;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							// An element with both countdown format and direction becomes the
							// countdown. If several qualify, the last one wins. The index is the
							// one its view gets in imageViews, since failed elements add no view.
							if(!this.extensionInfo.elements.get(i).countdownFormat.equals("") 
									&& !this.extensionInfo.elements.get(i).countdownDirection.equals("")) {
								countdownIndex = this.imageViews.size();
								countdownFormat = this.extensionInfo.elements.get(i).countdownFormat;
								countdownDirection = this.extensionInfo.elements.get(i).countdownDirection;
								// Before the sheet is loaded, or while totalSeconds is -1,
								// getBitmap returns null and the view starts empty until
								// setSkipDescriptionTime redraws it.
								imageView.setImageBitmap(bitmaps.getBitmap(context, 10, String.valueOf(totalSeconds)));
							}else {
								if(this.extensionInfo.kind == 30000) {
									imageView.setImageBitmap(bitmaps.getBitmap(context, 100, ""));
								}else if(this.extensionInfo.kind == 40000) {
									if(durationMillis >= 16000) {
										imageView.setImageBitmap(bitmaps.getBitmap(context, 1000, ""));	
									}else {
										imageView.setImageBitmap(bitmaps.getBitmap(context, 1001, ""));	
									}
								}
							}

							RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							// Margins are in dp, and a side gets its align-parent rule only when
							// it has a value; only marginRight "10" and marginBottom "5" pin the
							// child to the bottom-right corner.
							mParams.leftMargin = parsePx(extensionInfo.elements.get(i).marginLeft);
							mParams.topMargin = parsePx(extensionInfo.elements.get(i).marginTop);
							mParams.rightMargin = parsePx(extensionInfo.elements.get(i).marginRight);
							mParams.bottomMargin = parsePx(extensionInfo.elements.get(i).marginBottom);
							if (extensionInfo.elements.get(i).marginLeft != null 
									&& !extensionInfo.elements.get(i).marginLeft.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							if (extensionInfo.elements.get(i).marginTop != null 
									&& !extensionInfo.elements.get(i).marginTop.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							if (extensionInfo.elements.get(i).marginRight != null 
									&& !extensionInfo.elements.get(i).marginRight.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							if (extensionInfo.elements.get(i).marginBottom != null 
									&& !extensionInfo.elements.get(i).marginBottom.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

							this.imageViews.add(imageView);
							this.addView(imageView, mParams);
						}else {
							TextView textView = new TextView(context);
							textView.setFocusable(false);
							textView.setClickable(false);
							textView.setIncludeFontPadding(false);
							
							if(this.extensionInfo.kind == 40000) {
								if(totalSeconds == -1) {
									try {
										totalSeconds = Integer.parseInt(extensionInfo.elements.get(i).text);
										remainingSeconds = totalSeconds;
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
							textView.setText(extensionInfo.elements.get(i).text);
							// parseColor throws on an empty or malformed color; the element's
							// catch then skips it and no view is added.
							textView.setTextColor(Color.parseColor(extensionInfo.elements.get(i).textColor));

							int mStyle = Typeface.NORMAL;
							// Style matching is by substring, so "bold italic" gives BOLD_ITALIC.
							if(extensionInfo.elements.get(i).fontStyle.contains("bold") 
									&& extensionInfo.elements.get(i).fontStyle.contains("italic")) {
								mStyle = Typeface.BOLD_ITALIC;
							} else if(extensionInfo.elements.get(i).fontStyle.contains("bold")) {
								mStyle = Typeface.BOLD;
							} else if(extensionInfo.elements.get(i).fontStyle.contains("italic")) {
								mStyle = Typeface.ITALIC;
							}
							// "sans-serif" is tested before "serif" because it contains "serif";
							// unknown families fall back to sans-serif.
							if(extensionInfo.elements.get(i).fontFamily.contains("sans-serif")) {
								textView.setTypeface(Typeface.SANS_SERIF, mStyle);
							} else if(extensionInfo.elements.get(i).fontFamily.contains("serif")) {
								textView.setTypeface(Typeface.SERIF, mStyle);
							} else if(extensionInfo.elements.get(i).fontFamily.contains("monospace")) {
								textView.setTypeface(Typeface.MONOSPACE, mStyle);
							} else {
								textView.setTypeface(Typeface.SANS_SERIF, mStyle);
							}
							// The size goes through parsePx, so "12px" becomes 12 dp turned into
							// pixels and is then applied in pixel units.
							textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parsePx(extensionInfo.elements.get(i).textSize));
							if(extensionInfo.elements.get(i).shadowSize != null && !extensionInfo.elements.get(i).shadowSize.equals(""))
								textView.setShadowLayer(parsePx(extensionInfo.elements.get(i).shadowSize), 0, 0, 
										Color.parseColor(extensionInfo.elements.get(i).shadowColor));

							if(!extensionInfo.elements.get(i).countdownFormat.equals("") 
									&& !extensionInfo.elements.get(i).countdownDirection.equals("")) {
								// The current size equals the index this view gets once it is
								// added below.
								countdownIndex = this.textViews.size();
								countdownFormat = extensionInfo.elements.get(i).countdownFormat;
								countdownDirection = extensionInfo.elements.get(i).countdownDirection;
							}

							RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							mParams.leftMargin = parsePx(extensionInfo.elements.get(i).marginLeft);
							mParams.topMargin = parsePx(extensionInfo.elements.get(i).marginTop);
							mParams.rightMargin = parsePx(extensionInfo.elements.get(i).marginRight);
							mParams.bottomMargin = parsePx(extensionInfo.elements.get(i).marginBottom);
							if (extensionInfo.elements.get(i).marginLeft != null 
									&& !extensionInfo.elements.get(i).marginLeft.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							if (extensionInfo.elements.get(i).marginTop != null 
									&& !extensionInfo.elements.get(i).marginTop.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							if (extensionInfo.elements.get(i).marginRight != null 
									&& !extensionInfo.elements.get(i).marginRight.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							if (extensionInfo.elements.get(i).marginBottom != null 
									&& !extensionInfo.elements.get(i).marginBottom.equals(""))
								mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

							this.textViews.add(textView);
							this.addView(textView, mParams);
						}
					}catch (Exception e) {
						e.printStackTrace();
						// A countdown element that failed after taking its index got no view.
						if(countdownIndex == this.textViews.size() + this.imageViews.size()) countdownIndex = -1;
					}
				}
				
				// The background is drawn only when backgroundColor is set, and the border only
				// when its width is above 0 and a border color is given; radius and width are dp.
				try {
					int radius = 0;
					int bEdgeSize = 0;
					radius = parsePx(this.extensionInfo.cornerRadius);
					bEdgeSize = parsePx(this.extensionInfo.borderWidth);
					if (this.extensionInfo.backgroundColor != null 
							&& !this.extensionInfo.backgroundColor.equals("")) {
						GradientDrawable gDrawable = new GradientDrawable();
						if (bEdgeSize > 0 && this.extensionInfo.borderColor != null 
								&& !this.extensionInfo.borderColor.equals(""))
							gDrawable.setStroke(bEdgeSize, Color.parseColor(this.extensionInfo.borderColor));
						gDrawable.setCornerRadius(radius);
						gDrawable.setColor(Color.parseColor(this.extensionInfo.backgroundColor));
						this.setBackgroundDrawable(gDrawable);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public RelativeLayout.LayoutParams buildLayoutParams(int parentWidth, int parentHeight) {
		// Percent values scale the parent size: width "50%" in a 1080 px parent gives 540. Others
		// go through parsePx; if either side comes out at 0 or less, the view wraps its content.
		if (this.extensionInfo.width.contains("%")) {
			this.layoutWidth = parentWidth * Integer.parseInt(extensionInfo.width.replace("%", "")) / 100;
		} else {
			this.layoutWidth = parsePx(this.extensionInfo.width);
		}
		if (this.extensionInfo.height.contains("%")) {
			this.layoutHeight = parentHeight * Integer.parseInt(extensionInfo.height.replace("%", "")) / 100;
		} else {
			this.layoutHeight = parsePx(this.extensionInfo.height);
		}

		RelativeLayout.LayoutParams mParams;
		if (this.layoutWidth > 0 && this.layoutHeight > 0) {
			mParams = new RelativeLayout.LayoutParams(this.layoutWidth, this.layoutHeight);
		} else {
			mParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		// Left and right percentages use the parent width, top and bottom the parent height;
		// marginTop "10%" with height 1920 gives 192.
		if (this.extensionInfo.marginLeft.contains("%")) {
			mParams.leftMargin = parentWidth * Integer.parseInt(extensionInfo.marginLeft.replace("%", "")) / 100;
		} else {
			mParams.leftMargin = parsePx(this.extensionInfo.marginLeft);
		}
		if (this.extensionInfo.marginTop.contains("%")) {
			mParams.topMargin = parentHeight * Integer.parseInt(extensionInfo.marginTop.replace("%", "")) / 100;
		} else {
			mParams.topMargin = parsePx(this.extensionInfo.marginTop);
		}
		if (this.extensionInfo.marginRight.contains("%")) {
			mParams.rightMargin = parentWidth * Integer.parseInt(extensionInfo.marginRight.replace("%", "")) / 100;
		} else {
			mParams.rightMargin = parsePx(this.extensionInfo.marginRight);
		}
		if (this.extensionInfo.marginBottom.contains("%")) {
			mParams.bottomMargin = parentHeight * Integer.parseInt(extensionInfo.marginBottom.replace("%", "")) / 100;
		} else {
			mParams.bottomMargin = parsePx(this.extensionInfo.marginBottom);
		}
		// As for the children, each side with a value aligns the view to that parent edge.
		if (this.extensionInfo.marginLeft != null 
				&& !this.extensionInfo.marginLeft.equals(""))
			mParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		if (this.extensionInfo.marginTop != null 
				&& !this.extensionInfo.marginTop.equals(""))
			mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		if (this.extensionInfo.marginRight != null 
				&& !this.extensionInfo.marginRight.equals(""))
			mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		if (this.extensionInfo.marginBottom != null 
				&& !this.extensionInfo.marginBottom.equals(""))
			mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		return mParams;
	}
	
	/**
	 * Only text countdowns of kind 50000 update here. "up" shows elapsed seconds and "down" the
	 * seconds left: duration 30000 and currenttime 12500 give 30 - 12 = 18, shown as "0:18" with
	 * "m:ss"; any other direction shows 0.
	 */
	public void updateCountdown(final int currenttime, int duration) {
		if(this.extensionInfo.kind == 50000 && this.countdownIndex != -1 
				&& this.textViews.size() > 0
				&& this.textViews.size() > this.countdownIndex) {
			int time = 0;
			if(this.countdownDirection.equals("up")) {
				time = currenttime / 1000;
			}else if(this.countdownDirection.equals("down")) {
				time = duration / 1000 - currenttime / 1000;
			}
			// Minutes are taken within the hour, so 3725 s shows as 2 min 5 s.
			final String rTime = formatTime(time % 3600 / 60, time % 3600 % 60, this.countdownFormat);
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					textViews.get(countdownIndex).setText(rTime);
				}
			});
		}
	}
	
	/**
	 * Puts frame 1 into every image view once the sheet has arrived, on the UI thread.
	 */
	public void refreshImages() {
		if(this.extensionInfo.type == 100 
				&& bitmaps.hasUrl()) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for(int i = 0; i < imageViews.size(); i++) {
						imageViews.get(i).setImageBitmap(bitmaps.getBitmap(context, 100, ""));
					}
				}
			});
		}
	}
	
	public void setSkipDescriptionTime(final int currenttime) {
		if(this.extensionInfo.type == 100) {
			if(this.extensionInfo.kind == 40000) {
				// The text branch is tried first; the image branch runs only when the countdown
				// index does not fit textViews.
				if(currenttime > 0 && totalSeconds > 0 && this.countdownIndex != -1 
						&& this.textViews.size() > 0
						&& this.textViews.size() > this.countdownIndex) {
					int seconds = currenttime / 1000;
					int time = 0;
					if(this.countdownDirection.equals("up")) {
						time = seconds;
					}else if(this.countdownDirection.equals("down")) {
						// remainingSeconds only moves down while seconds is below totalSeconds.
						// With 5 total and 5 remaining, 2000 ms gives 3; a later position of 1000
						// ms fails 5 <= 1 + 3, so time stays 0.
						if(totalSeconds <= seconds + remainingSeconds
								&& totalSeconds > seconds) {
							remainingSeconds = totalSeconds - seconds;
							time = remainingSeconds;
						} 
					}
					final String rTime = formatTime(time % 3600 / 60, time % 3600 % 60, countdownFormat);
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							textViews.get(countdownIndex).setText(rTime);
						}
					});
				}else if(currenttime > 0 && totalSeconds > 0 && this.countdownIndex != -1 
						&& this.imageViews.size() > 0 
						&& this.imageViews.size() > this.countdownIndex) {
					((Activity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Non-countdown images get the duration-based frame on each call, so
							// frames that load after bind still appear.
							for(int i = 0; i < imageViews.size(); i++) {
                                if(i != countdownIndex) {
                                    if(durationMillis >= 16000) {
                                        imageViews.get(i).setImageBitmap(bitmaps.getBitmap(context, 1000, ""));
                                    }else {
                                        imageViews.get(i).setImageBitmap(bitmaps.getBitmap(context, 1001, ""));
                                    }
                                }
							}
						}
					});
					int seconds = currenttime / 1000;
					int time = 0;
					if(this.countdownDirection.equals("up")) {
						time = seconds;
					}else if(this.countdownDirection.equals("down")) {
						if(totalSeconds <= seconds + remainingSeconds
								&& totalSeconds > seconds) {
							remainingSeconds = totalSeconds - seconds;
							time = remainingSeconds;
						} 
					}
					final String rTime = formatTime(time % 3600 / 60, time % 3600 % 60, countdownFormat);
					if(lastSecond != time) {
						lastSecond = time;
						((Activity)context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									// rTime is read digit by digit, so only the digit-only formats
									// s, ss and sss draw here; a colon makes getBitmap return null
									// and the image is cleared.
									imageViews.get(countdownIndex).setImageBitmap(bitmaps.getBitmap(context, 10, rTime));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * An unknown format gives "". "sss" folds minutes back in: 1 min 5 s gives "065".
	 */
	private String formatTime(int mm, int ss, String format) {
		String result = "";
		if(format.equals("s")) {
			result = String.format(Locale.getDefault(), "%01d", ss);
		} else if(format.equals("ss")) {
			result = String.format(Locale.getDefault(), "%02d", ss);
		} else if(format.equals("sss")) {
			result = String.format(Locale.getDefault(), "%03d", ss + mm * 60);
		} else if(format.equals("m:ss")) {
			result = String.format(Locale.getDefault(), "%01d", mm) + ":" + String.format(Locale.getDefault(), "%02d", ss);
		} else if(format.equals("mm:ss")) {
			result = String.format(Locale.getDefault(), "%02d", mm) + ":" + String.format(Locale.getDefault(), "%02d", ss);
		}
		return result;
	}
	
	/**
	 * "24px" and "24" both mean 24 dp. Text without "px" that fails to parse is logged and yields
	 * 0, but a "px" value that fails to parse throws to the caller.
	 */
	public int parsePx(String mString) {
		int result = 0;
		if(mString != null && mString.contains("px")) {
			result = Integer.parseInt(mString.replace("px", ""));
		} else {
			try {
				if(mString != null && !mString.equals(""))
					result = Integer.parseInt(mString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dipToPx(result);
	}
	
    /**
     * Rounds dp times density: 10 dp at density 2.625 is 26.25, giving 26 px.
     */
    public int dipToPx(float p) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, p, context.getResources().getDisplayMetrics()));
    }

}
