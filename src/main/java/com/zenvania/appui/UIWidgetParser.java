/*
 * Turns a JSON layout description into Android views inside a caller-supplied RelativeLayout, or
 * shows one of three simple modal dialogs, then blocks a worker thread until the user finishes and
 * returns what was entered. parse builds the frame (title tab strip, divider, OK/Cancel bar) and
 * calls parseContentView, which hands each views entry to a per-type builder such as labelParse or
 * comboBoxParse and records value-bearing views in mWidgetList. showButtonDialog, showInputDialog
 * and showTipDialog instead build a single overlay and set the flags that choose the result
 * format. waitFor polls isUIFinished, which is set by click handlers, timers or early exits, then
 * removes the root and calls getResultString. getResultString serialises the widgets in
 * mWidgetList order and, after OK, writes them to the config file that was read during parsing.
 * Fields such as isCustomStyle, mWidgetList and the tab lists accumulate across calls, so reusing
 * a parser carries earlier state into the next form.
 */
package com.zenvania.appui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvania.apputils.ContextFinder;
import com.zenvania.apputils.DeviceUtils;
import com.zenvania.apputils.DisplayUtils;
import com.zenvania.utils.ColorParser;
import com.zenvania.utils.FileUtils;
import com.zenvania.utils.ImageLoader;
import com.zenvania.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI窗口转化为界面控件
 */
@SuppressWarnings("deprecation")
public class UIWidgetParser {
	/**
	 * Values accepted by the align key of Label, Edit, Web and Line entries; any other string
	 * falls back to left gravity.
	 */
	final static String ALIGN_LEFT = "left";
	final static String ALIGN_CENTER = "center";
	final static String ALIGN_RIGHT = "right";

	final static String DEFAULT_ALIGN = ALIGN_LEFT;

	/**
	 * Value of the orientation key that makes radio and checkbox groups stack their buttons in a
	 * plain RadioGroup instead of the wrapping horizontal group.
	 */
	final static String VERTICAL = "vertical";

	/**
	 * Values of the kbtype key handled by editParse: number gives a decimal numeric keyboard,
	 * ascii restricts input to digits and ASCII letters, and any other string gives a plain text
	 * keyboard.
	 */
	public static String EDIT_NUMBER = "number";
	public static String EDIT_ASCII = "ascii";
	public static String EDIT_DEFAULT = "default";
	/**
	 * An Edit entry without a kbtype key therefore gets the numeric keyboard, not the plain text
	 * one.
	 */
	final static String DEFAULT_KBTYPE = EDIT_NUMBER;

	/**
	 * Index selected in radio groups and combo boxes when neither the JSON select key nor a saved
	 * setting supplies a numeric value.
	 */
	final static int DEFAULT_SELECT = 0;
	/**
	 * Text size in sp for labels and edits whose size key is absent or 0; radio, checkbox and
	 * combo text falls back to 16 sp instead.
	 */
	final static int DEFAULT_TEXT_SIZE = 15;
	final static float DEFAULT_BACKGROUND_RADIUS = 15;

	/**
	 * JSON keys read from each view entry and from the top-level object; size values are pixels
	 * converted with DisplayUtils.px2sp, while rect values are used directly as pixel margins and
	 * sizes.
	 */
	final static String PARAMS_TYPESET = "orientation";
	final static String PARAMS_SIZE = "size";
	final static String PARAMS_COLOR = "color";
	final static String PARAMS_ALIGN = "align";
	final static String PARAMS_LIST = "list";
	final static String PARAMS_SELECT = "select";
	final static String PARAMS_TEXT = "text";
	final static String PARAMS_HEIGHT = "height";
	final static String PARAMS_WIDTH = "width";
	final static String PARAMS_ID = "id";
	final static String PARAMS_PROMPT = "prompt";
	final static String PARAMS_KBTYPE = "kbtype";
	final static String PARAMS_URL = "url";
	final static String PARAMS_SRC = "src";
	final static String PARAMS_BG = "bg";
	final static String PARAMS_EXTRA = "extra";
	final static String PARAMS_GOTO = "goto";
	final static String PARAMS_STYLE = "style";
	final static String PARAMS_CONFIG = "config";
	final static String PARAMS_OKNAME = "okname";
	final static String PARAMS_CANCELNAME = "cancelname";
	final static String PARAMS_COUNTDOWN = "countdown";
	final static String PARAMS_RECT = "rect";
	final static String PARAMS_VALIGN = "valign";
	final static String PARAMS_QQ = "qq";

	/**
	 * Values of the type key that parseContentView and horizonLayoutParse dispatch on; the same
	 * strings are set as view tags so the value-bearing child can later be found with
	 * findViewWithTag.
	 */
	final static String HorizonLayout = "LinearLayout";
	final static String Label = "Label";
	final static String Edit = "Edit";
	final static String Line = "Line";
	final static String ComboBox = "ComboBox";
	final static String Web = "WebView";
	final static String RadioGroup = "RadioGroup";
	final static String CheckBoxGroup = "CheckBoxGroup";
	final static String Image = "Image";
	final static String Page = "Page";

	/**
	 * Messages shown in the confirmation dialog before a label link leaves the app, chosen by
	 * DeviceUtils.isLanguageZh.
	 */
	final static String OPEN_QQ_TIPS_ZH = "即将为你打开QQ";
	final static String OPEN_QQ_TIPS_EN = "You will be directed to QQ";
	final static String OPEN_URL_TIPS_ZH = "即将为你打开网址:";
	final static String OPEN_URL_TIPS_EN = "You will be directed to:";

	/**
	 * Comma-separated color string handed to ColorParser.parse when a Label, Edit or Line entry
	 * has no color key.
	 */
	final static String DEFAULT_TEXT_COLOR = "0,0,0";
	/**
	 * Captions for the OK/Cancel bar, the tip dialog and the link dialogs; they are non-final
	 * statics read each time a caption is set, so changing them affects views built afterwards.
	 */
	static String DEFAULT_TEXT_OK = "OK";
	static String DEFAULT_TEXT_CANCEL = "Cancel";

	/**
	 * Accepted values of a LinearLayout entry's valign key; any other value is replaced by top
	 * before horizonLayoutParse sets the row gravity.
	 */
	final static String VALIGN_TOP = "top";
	final static String VALIGN_CENTER = "center";
	final static String VALIGN_BOTTOM = "bottom";

	/**
	 * The first separates the fields of the result string and the two fields of an input dialog,
	 * the second joins an id to its value; for example OK with an Edit named age holding 30 yields
	 * 1®age:30.
	 */
	final static String CONFIG_PARAM_DIVIDER = "®";
	final static String CONFIG_PARAM_ID_DIVIDER = ":";

	/**
	 * SELECT_DIVIDER joins checked checkbox indices, as in 0@2, while STRING_DIVIDER splits list
	 * strings, rect values and comma color strings.
	 */
	final static String SELECT_DIVIDER = "@";
	final static String STRING_DIVIDER = ",";

	/**
	 * Margins in dp, multiplied by the display density before use; with BOTTOM_MARGIN at 0,
	 * stacked widgets are spaced only by their top margins.
	 */
	final static int LEFT_MARGIN = 15;
	final static int RIGHT_MARGIN = 15;
	final static int TOP_MARGIN = 10;
	final static int BOTTOM_MARGIN = 0;
	final static int COLOR_TRANSPARENT = Color.TRANSPARENT;
	final static int COLOR_BLACK = Color.BLACK;
	/**
	 * Opaque colors for tab and bar backgrounds, pressed states, divider lines, the cancel caption
	 * and the highlighted tab title.
	 */
	final static int COLOR_DEFAULT_BACKGROUND = 0xffffffff;
	final static int COLOR_GREY = 0xffe9e9e9;
	final static int COLOR_DEEP_GREY = 0xffa1a1a1;
	final static int COLOR_BLUE = 0xff299efe;

	/**
	 * Each parser holds the first button of each of its radio and checkbox groups for the redraw
	 * pass after a tab switch.
	 */
	ArrayList<View> refreshViewKey = new ArrayList<View>();

	/**
	 * Layout that holds the whole screen; tab switches swap content views in it, the combo popup
	 * measures against its height, and disappear removes it from the window.
	 */
	private RelativeLayout mRootView;
	/**
	 * Display density captured in parse or a show*Dialog method; several builders shadow it with a
	 * local of the same name, while icon scaling and the tab strip height use this field.
	 */
	double mDp;
	/**
	 * Full-size view behind the content whose background becomes the top-level bg picture when one
	 * is named.
	 */
	View mCustomBackground;

	/**
	 * Set by OK, Cancel, dialog buttons, countdown or timer threads and the early-exit paths;
	 * waitFor polls it to stop blocking.
	 */
	private boolean isUIFinished = false;
	/**
	 * 1 after OK and 0 after Cancel; it leads the form result and gates writing the config file.
	 */
	private int mIsEdit = 0;
	/**
	 * Index given to the next Page entry, counted even for pages without an id so that it stays
	 * equal to the position of that page's tab and content view.
	 */
	private int mPageCount = 0;
	/**
	 * Once true it stays true for this parser, so every later builder lays views out with
	 * RelativeLayout params placed by rect instead of stacking them.
	 */
	boolean isCustomStyle = false;
	/**
	 * mViewWidth is the dialog width (75 percent of the total in parse, 70 percent of the screen
	 * capped at 280 dp in the dialogs); mViewTotalWidth is the width full-width form widgets are
	 * sized against.
	 */
	int mViewWidth = 0;
	int mViewTotalWidth = 0;
	/**
	 * Decoded bitmaps keyed by the names in the pictures map passed to parse; Image src, Label bg
	 * and the top-level bg refer to these keys.
	 */
	Map<String, Bitmap> mPictureMap;
	/**
	 * Index of the page currently shown; getResultString marks the matching Page widget with 1.
	 */
	int mNowTabPosition = 0;
	/**
	 * Index of the button dialog option chosen, 0 to 2, or -1 when the timeout ran out first.
	 */
	int mButtonDialogChoice = 0;
	String mInputDialogText = "";

	/**
	 * Select which result format getResultString uses; with neither set it serialises the form
	 * widgets.
	 */
	boolean isButtonDialog = false;
	boolean isInputDialog = false;
	/**
	 * Set when the top-level JSON has no views or mixes Page entries with other types; waitFor
	 * then returns an empty string at once.
	 */
	public boolean isUIParseError = false;

	// 保留值
	String mNativePath = "";

	/**
	 * Path of the config file named in the JSON, set only on the first content parse whose config
	 * resolves inside mNativePath; getResultString writes results back to it.
	 */
	private String mSettingParamFilePath;
	/**
	 * Saved id-to-value pairs read from that file; when present they override the select or text
	 * given in the JSON for widgets with a matching id.
	 */
	private Map<String, String> mSettingParamsMap;
	/**
	 * Caption of the OK button without the countdown suffix, so each tick can append the remaining
	 * seconds to it.
	 */
	String mOkName = "";
	/**
	 * Countdown that presses OK when it expires; both bar buttons cancel it so it cannot fire
	 * after the user has chosen.
	 */
	CountDownTimer mCounter = null;

	/**
	 * Monitor waitFor waits on; the dialog early-exit paths notify it so the waiter wakes before
	 * its next 250 ms poll.
	 */
	private Object mLock = new Object();

	/**
	 * Bottom bar buttons, the title tab strip and its divider, the tab views in order, and one
	 * content view per tab at the same index.
	 */
	TextView mokButton, mcancelButton;
	View mTitleIndexDivider;
	HorizontalScrollView mTitleIndexLayout;
	LinearLayout mTitleIndex;
	ArrayList<RelativeLayout> mTitleTabList;
	ArrayList<HorizontalScrollView> mContentViewList;

	/**
	 * Value-bearing widgets in the order they were parsed; this order is the order of fields in
	 * the result string.
	 */
	private ArrayList<ScriptViewWidget> mWidgetList = new ArrayList<ScriptViewWidget>();

	/**
	 * Removes the root layout from the window manager and from TEngineUIManager; any exception,
	 * such as the view not being attached, is swallowed so waitFor still returns a result.
	 */
	private void disappear() {
		try {
			RelativeLayout view = mRootView;
			WindowManager m = (WindowManager) ContextFinder.getApplication()
					.getSystemService(Context.WINDOW_SERVICE);
			m.removeView(view);
			TEngineUIManager.removeView(view);
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a bare spacer view 1 px wide and 500 px tall; RadioGroup.LayoutParams is a
	 * LinearLayout.LayoutParams subclass, so it fits the declared type and a linear parent.
	 */
	public static View emptyViewParse(Context context) {
		View mView = new View(context);
		int width = 1;
		int height = 500;
		LayoutParams params = new RadioGroup.LayoutParams(width, height);
		mView.setLayoutParams(params);
		return mView;
	}

	/**
	 * 获取返回的字符串
	 * 
	 * @return
	 */
	private String getResultString() {
		// Builds the value waitFor returns: empty after a parse error, the chosen index for a
		// button dialog, the entered text for an input dialog, and otherwise mIsEdit followed by
		// one ®-prefixed field per widget, with id: before the value when the widget has an id.
		// For example OK with an Edit named age holding 30 and an unnamed combo on item 2 gives
		// 1®age:30®2.
		String mRet = "";
		if (isUIParseError) {
			return "";
		}

		if (isButtonDialog) {
			mRet += mButtonDialogChoice;
			return mRet;
		}
		if (isInputDialog) {
			mRet += mInputDialogText;
			return mRet;
		}
		// Mirror of the named fields as id and value objects, written to the config file only
		// after OK; unnamed widgets appear in the string but not here.
		JSONArray mResultArray = new JSONArray();

		mRet += mIsEdit;
		for (ScriptViewWidget swidget : mWidgetList) {
			// Edit values are the current text, which is exactly what the next parse puts back
			// into a field with the same id.
			if (swidget.getType().equals(Edit)) {
				EditText mEditText = (EditText) swidget.getView();
				if (swidget.getId().length() != 0) {
					JSONObject tempObject = new JSONObject();
					try {
						tempObject.put(PARAMS_ID, swidget.getId());
						tempObject.put("value", mEditText.getText()
								.toString());
						mResultArray.put(tempObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mRet += CONFIG_PARAM_DIVIDER + swidget.getId()
							+ CONFIG_PARAM_ID_DIVIDER
							+ mEditText.getText().toString();
				} else {
					mRet += CONFIG_PARAM_DIVIDER + mEditText.getText();
				}
			} else if (swidget.getType().equals(Page)) {
				RelativeLayout mPageLayout = (RelativeLayout) swidget.getView();
				JSONObject tempObject = new JSONObject();
				if ((Integer) mPageLayout.getTag() == mNowTabPosition) {
					try {
						tempObject.put(PARAMS_ID, swidget.getId());
						tempObject.put("value", "1");
						mResultArray.put(tempObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mRet += CONFIG_PARAM_DIVIDER + swidget.getId()
							+ CONFIG_PARAM_ID_DIVIDER + "1";

				} else {
					try {
						tempObject.put(PARAMS_ID, swidget.getId());
						tempObject.put("value", "0");
						mResultArray.put(tempObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mRet += CONFIG_PARAM_DIVIDER + swidget.getId()
							+ CONFIG_PARAM_ID_DIVIDER + "0";
				}
			} else if (swidget.getType().equals(RadioGroup)) {
				// The value is the index of the first checked button, or empty when none is
				// checked, for example when select pointed past the list.
				RadioGroup mGroup = (RadioGroup) swidget.getView();
				StringBuilder mTempBuilder = new StringBuilder();
				for (int i = 0; i < mGroup.getChildCount(); i++) {
					RadioButton v = (RadioButton) mGroup.getChildAt(i);
					if (v.isChecked()) {
						mTempBuilder.append(i);
						break;
					}
				}
				if (swidget.getId().length() != 0) {
					JSONObject tempObject = new JSONObject();
					try {
						tempObject.put(PARAMS_ID, swidget.getId());
						tempObject.put("value", "" + mTempBuilder);
						mResultArray.put(tempObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mRet += CONFIG_PARAM_DIVIDER + swidget.getId()
							+ CONFIG_PARAM_ID_DIVIDER + "" + mTempBuilder;
				} else {
					mRet += CONFIG_PARAM_DIVIDER + mTempBuilder;
				}
			} else if (swidget.getType().equals(CheckBoxGroup)) {
				RadioGroup mGroup = (RadioGroup) swidget.getView();
				StringBuilder mTempBuilder = new StringBuilder();
				boolean click = false;
				for (int i = 0; i < mGroup.getChildCount(); i++) {
					CheckBox v = (CheckBox) mGroup.getChildAt(i);
					if (v.isChecked()) {
						mTempBuilder.append(i + SELECT_DIVIDER);
						click = true;
					}
				}
				if (!click) {
					mTempBuilder.append("");
				}
				if (swidget.getId().length() != 0) {
					JSONObject tempObject = new JSONObject();
					try {
						tempObject.put(PARAMS_ID, swidget.getId());
						tempObject.put("value", "" + mTempBuilder);
						mResultArray.put(tempObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mRet += CONFIG_PARAM_DIVIDER + swidget.getId()
							+ CONFIG_PARAM_ID_DIVIDER + "" + mTempBuilder;
				} else {
					mRet += CONFIG_PARAM_DIVIDER + mTempBuilder;
				}
				// 去掉本组末尾多余的分隔符
				if (mTempBuilder.toString().endsWith(SELECT_DIVIDER)) {
					mRet = mRet.substring(0, mRet.length() - 1);
				}
			} else if (swidget.getType().equals(ComboBox)) {
				TextView mComboTextView = (TextView) swidget.getView();
				if (swidget.getId().length() != 0) {
					JSONObject tempObject = new JSONObject();
					try {
						tempObject.put(PARAMS_ID, swidget.getId());
						tempObject.put("value", mComboTextView.getId());
						mResultArray.put(tempObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mRet += CONFIG_PARAM_DIVIDER + swidget.getId()
							+ CONFIG_PARAM_ID_DIVIDER + ""
							+ mComboTextView.getId();
				} else {
					mRet += CONFIG_PARAM_DIVIDER + mComboTextView.getId();
				}
			}
		}
		// Results are saved only on OK and only when a config file was accepted during parsing;
		// the JSON array of named fields is what the next parse reads back into mSettingParamsMap.
		if (mIsEdit == 1 && mSettingParamFilePath != null) {
			FileUtils.writeFile(mSettingParamFilePath, mResultArray.toString(),
					false);
		}
		return mRet;
	}

	/**
	 * 解析内容部分
	 * 
	 * @return UI布局
	 * @throws JSONException
	 */
	private HorizontalScrollView parseContentView(Context context,
			String mData, String mNativePath, boolean forTitleTab)
			throws JSONException {
		// Builds one scrolling content area from a JSON object: the top-level form, or one Page
		// entry when called recursively with forTitleTab false. The top-level call also applies
		// okname, countdown, cancelname and bg and handles Page entries; the page call skips those
		// keys, so pages nested inside pages are ignored. Each recognised view is added to the
		// inner group and, unless it is a Page, registered in mWidgetList.
		JSONArray mChildArray = null;
		HorizontalScrollView mView = new HorizontalScrollView(context);
		// Content scrolls both ways: the outer HorizontalScrollView wraps a vertical FixScrollView
		// that holds the actual group.
		FixScrollView mMiniView = new FixScrollView(context);
		RelativeLayout.LayoutParams mMiniViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Leaves 45 dp at the bottom for the OK/Cancel bar and sits below view id 2, the divider
		// that parse places under the tab strip.
		mMiniViewLayoutParams.setMargins(0, 0, 0, (int) (45 * mDp));
		mMiniViewLayoutParams.addRule(RelativeLayout.BELOW, 2);
		mView.setLayoutParams(mMiniViewLayoutParams);
		mView.setBackgroundColor(0x00F2F2F2);
		mView.setFillViewport(true);
		mMiniView.setLayoutParams(mMiniViewLayoutParams);
		mMiniView.setBackgroundColor(0x00F2F2F2);
		mView.addView(mMiniView);

		JSONObject mJsonObject = new JSONObject(mData);
		ViewGroup mGroup;
		// isCustomStyle is checked first, so once a form has set style custom every later page is
		// laid out as custom even without a style key of its own.
		if (mJsonObject.has(PARAMS_STYLE) || isCustomStyle) {
			if (isCustomStyle
					|| mJsonObject.getString(PARAMS_STYLE).equals("custom")) {
				isCustomStyle = true;
				// Custom style uses a RelativeLayout so each child's rect left and top become
				// absolute margins; otherwise children stack in a vertical LinearLayout.
				mGroup = new RelativeLayout(context);
				mGroup.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				mMiniView.removeAllViews();
				mMiniView.addView(mGroup);
			} else {
				LinearLayout mTempLinearLayout = new LinearLayout(context);
				mTempLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				mTempLinearLayout.setOrientation(LinearLayout.VERTICAL);
				mMiniView.removeAllViews();
				mMiniView.addView(mTempLinearLayout);
				mGroup = mTempLinearLayout;
			}

		} else {
			LinearLayout mTempLinearLayout = new LinearLayout(context);
			mTempLinearLayout.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mTempLinearLayout.setOrientation(LinearLayout.VERTICAL);
			mMiniView.removeAllViews();
			mMiniView.addView(mTempLinearLayout);
			mGroup = mTempLinearLayout;
		}

		// The config file is loaded at most once per parser and only when a native path is known;
		// a later page naming another config is ignored.
		if (mJsonObject.has(PARAMS_CONFIG) && mSettingParamFilePath == null
				&& mNativePath != null) {
			try {
				// The config name is resolved under mNativePath and kept only if its canonical
				// path stays inside that folder; any read or JSON error is caught and printed.
				String mConfigPath = mNativePath + "/"
						+ mJsonObject.getString(PARAMS_CONFIG);
				if (isInsideFolder(mNativePath, mConfigPath)) {
					mSettingParamFilePath = mConfigPath;
					String mCStr = FileUtils.readFile(mSettingParamFilePath,
							"UTF-8").toString();
					// An empty file yields no map, so JSON defaults apply; an entry lacking id or
					// value stops the loop with the map filled only up to that entry.
					if (mCStr.length() != 0) {
						mSettingParamsMap = new HashMap<String, String>();
						JSONArray mConfigArray = new JSONArray(mCStr);
						for (int j = 0; j < mConfigArray.length(); j++) {
							mSettingParamsMap.put(mConfigArray.getJSONObject(j)
									.getString(PARAMS_ID), mConfigArray
									.getJSONObject(j).getString("value"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// These top-level keys act on the shared bottom bar and background, so they are applied
		// only when forTitleTab is set.
		if (mJsonObject.has(PARAMS_OKNAME) && forTitleTab) {
			mOkName = "" + mJsonObject.getString(PARAMS_OKNAME);
			mokButton.setText(mOkName);
		}
		if (mJsonObject.has(PARAMS_COUNTDOWN) && forTitleTab) {
			try {
				int mSECOND_COUNT = mJsonObject.getInt(PARAMS_COUNTDOWN);
				if (mSECOND_COUNT > 0) {
					// Counts down countdown seconds, e.g. 5 gives a 5000 ms timer ticking every
					// 1000 ms; each tick shows the OK caption with the whole seconds left in
					// parentheses, and on finish OK is clicked, which sets mIsEdit to 1.
					mCounter = new CountDownTimer(mSECOND_COUNT * 1000, 1000) {
						public void onFinish() {
							mokButton.performClick();
						}

						public void onTick(long millisUntilFinished) {
							String mTempString = mOkName + "("
									+ (millisUntilFinished / 1000) + ")";
							mokButton.setText(mTempString);
						}
					}.start();
				}

			} catch (Exception e) {
				Log.w("TEngine", Log.getStackTraceString(e));
			}
		}

		if (mJsonObject.has(PARAMS_CANCELNAME) && forTitleTab) {
			mcancelButton.setText(""
					+ mJsonObject.getString(PARAMS_CANCELNAME));
		}
		// bg applies only when it names a decoded picture; an unknown key leaves the transparent
		// background.
		if (mJsonObject.has(PARAMS_BG) && forTitleTab
				&& mPictureMap.containsKey(mJsonObject.get(PARAMS_BG))) {
			mCustomBackground.setBackgroundDrawable(new BitmapDrawable(
					mPictureMap.get(mJsonObject.get(PARAMS_BG))));
		}
		// A missing views key, an explicit null, or a value that is not an array all give no
		// children, since optJSONArray returns null for a non-array.
		if (!mJsonObject.has("views")
				|| mJsonObject.get("views").toString().equals("null")) {
			mChildArray = null;
		} else {
			mChildArray = mJsonObject.optJSONArray("views");
		}
		if (mChildArray != null) {
			for (int i = 0; i < mChildArray.length(); i++) {
				JSONObject mViewObject = mChildArray.getJSONObject(i);
				// Entries without a type key, or with a type not listed here, are skipped without
				// error.
				if (mViewObject.has("type")) {
					String mType = mViewObject.getString("type");
					View mTempView = null;
					if (mType.equals(Label)) {
						String mText = "";
						int mSize = 0;
						String mAlign = DEFAULT_ALIGN;
						String mColorString = DEFAULT_TEXT_COLOR;
						String mExtra = null;
						String mBg = "";
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;

						if (mViewObject.has(PARAMS_TEXT)) {
							mText = mViewObject.getString(PARAMS_TEXT);
						}
						if (mViewObject.has(PARAMS_SIZE)) {
							mSize = mViewObject.getInt(PARAMS_SIZE);
						}
						if (mViewObject.has(PARAMS_ALIGN)) {
							mAlign = mViewObject.getString(PARAMS_ALIGN);
						}
						if (mViewObject.has(PARAMS_COLOR)) {
							mColorString = mViewObject.getString(PARAMS_COLOR);
						}
						if (mViewObject.has(PARAMS_EXTRA)) {
							mExtra = mViewObject.getString(PARAMS_EXTRA);
						}
						if (mViewObject.has(PARAMS_BG)) {
							mBg = mViewObject.getString(PARAMS_BG);
						}
						// rect is left,top,width,height in pixels, read only in custom style;
						// missing or non-numeric parts stay 0 and extra parts are ignored. For
						// example 10,20,200,40 places the label 10 px from the left and 20 px from
						// the top at 200 by 40.
						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mTempArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mTempArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mTempArray[j])) {
											mLeft = Integer
													.parseInt(mTempArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mTempArray[j])) {
											mTop = Integer
													.parseInt(mTempArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mTempArray[j])) {
											mWidth = Integer
													.parseInt(mTempArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mTempArray[j])) {
											mHeight = Integer
													.parseInt(mTempArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						// Labels are registered in mWidgetList like other views, but
						// getResultString has no branch for their type, so they add nothing to the
						// result.
						mTempView = labelParse(context, mText, mBg, mSize,
								mAlign, mExtra, ColorParser.parse(mColorString),
								mLeft, mTop, mWidth, mHeight, false);
					} else if (mType.equals(RadioGroup)) {
						String mId = "";
						int mSize = 0;
						String mColorString = "0";
						String mSelect = "" + DEFAULT_SELECT;
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;
						boolean mIsVertical = false;
						if (mViewObject.has(PARAMS_ID)) {
							mId = mViewObject.getString(PARAMS_ID);
						}
						if (mViewObject.has(PARAMS_TYPESET)) {
							if (mViewObject.getString(PARAMS_TYPESET).equals(
									VERTICAL)) {
								mIsVertical = true;
							}
						}
						if (mViewObject.has(PARAMS_SIZE)) {
							mSize = mViewObject.getInt(PARAMS_SIZE);
						}
						if (mViewObject.has(PARAMS_COLOR)) {
							mColorString = mViewObject.getString(PARAMS_COLOR);
						}
						String mListStr = "";
						if (mViewObject.has(PARAMS_LIST)) {
							mListStr = mViewObject.getString(PARAMS_LIST);
						}
						if (mViewObject.has(PARAMS_SELECT)) {
							mSelect = mViewObject.getString(PARAMS_SELECT);
						}
						ArrayList<String> mList = new ArrayList<String>();
						// list is split on commas; an empty or missing list still yields one empty
						// item, because splitting an empty string gives a single empty element.
						String[] mTempArray = mListStr.split(STRING_DIVIDER);
						for (int j = 0; j < mTempArray.length; j++) {
							mList.add(mTempArray[j]);
						}
						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mRectArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mRectArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mLeft = Integer
													.parseInt(mRectArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mTop = Integer
													.parseInt(mRectArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mWidth = Integer
													.parseInt(mRectArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mHeight = Integer
													.parseInt(mRectArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						// A saved value for this id replaces select; the result is then forced to
						// 0 if not numeric, so an unusable saved value selects the first item.
						if (mSettingParamsMap != null
								&& mSettingParamsMap.containsKey(mId)) {
							mSelect = mSettingParamsMap.get(mId);
						}
						if (!StringUtils.isNumeric(mSelect)) {
							mSelect = "" + DEFAULT_SELECT;
						}
						mTempView = radioGroupParse(context, mSize,
								Integer.parseInt(mSelect),
								ColorParser.parse(mColorString), mList, mLeft,
								mTop, mWidth, mHeight, mIsVertical, false);
					} else if (mType.equals(CheckBoxGroup)) {
						String mId = "";
						String mColorString = "0";
						int mSize = 0;
						boolean mIsVertical = false;
						// Checkbox select defaults to empty, meaning nothing checked, unlike radio
						// groups which default to item 0.
						String mSelect = "";
						if (mViewObject.has(PARAMS_ID)) {
							mId = mViewObject.getString(PARAMS_ID);
						}
						if (mViewObject.has(PARAMS_TYPESET)) {
							if (mViewObject.getString(PARAMS_TYPESET).equals(
									VERTICAL)) {
								mIsVertical = true;
							}
						}
						if (mViewObject.has(PARAMS_SIZE)) {
							mSize = mViewObject.getInt(PARAMS_SIZE);
						}
						if (mViewObject.has(PARAMS_COLOR)) {
							mColorString = mViewObject.getString(PARAMS_COLOR);
						}
						String mListStr = "";
						if (mViewObject.has(PARAMS_LIST)) {
							mListStr = mViewObject.getString(PARAMS_LIST);
						}
						if (mViewObject.has(PARAMS_SELECT)) {
							mSelect = mViewObject.getString(PARAMS_SELECT);
						}
						if (mSettingParamsMap != null
								&& mSettingParamsMap.containsKey(mId)) {
							mSelect = mSettingParamsMap.get(mId);
						}
						ArrayList<String> mList = new ArrayList<String>();
						String[] mTempArray = mListStr.split(STRING_DIVIDER);
						for (int j = 0; j < mTempArray.length; j++) {
							mList.add(mTempArray[j]);
						}
						// select is @-separated indices, e.g. 0@2 checks the first and third
						// boxes; empty and non-numeric parts are dropped, and a trailing @
						// produces no extra part.
						String[] mSelectArray = mSelect.split(SELECT_DIVIDER);
						ArrayList<Integer> mSelectList = new ArrayList<Integer>();
						for (int j = 0; j < mSelectArray.length; j++) {
							if (mSelectArray[j].length() == 0)
								continue;
							if (StringUtils.isNumeric(mSelectArray[j])) {
								mSelectList.add(Integer
										.parseInt(mSelectArray[j]));
							}
						}
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;
						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mRectArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mRectArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mLeft = Integer
													.parseInt(mRectArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mTop = Integer
													.parseInt(mRectArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mWidth = Integer
													.parseInt(mRectArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mHeight = Integer
													.parseInt(mRectArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						mTempView = checkboxGroupParse(context, mSize,
								ColorParser.parse(mColorString), mSelectList,
								mList, mLeft, mTop, mWidth, mHeight,
								mIsVertical, false);
					} else if (mType.equals(Edit)) {
						String mId = "";
						String mText = "";
						String mPrompt = "";
						int mSize = 0;
						String mAlign = DEFAULT_ALIGN;
						String mCString = DEFAULT_TEXT_COLOR;
						String mKBtype = DEFAULT_KBTYPE;

						if (mViewObject.has(PARAMS_ID)) {
							mId = mViewObject.getString(PARAMS_ID);
						}
						if (mViewObject.has(PARAMS_TEXT)) {
							mText = mViewObject.getString(PARAMS_TEXT);
						}
						if (mViewObject.has(PARAMS_PROMPT)) {
							mPrompt = mViewObject.getString(PARAMS_PROMPT);
						}

						if (mViewObject.has(PARAMS_SIZE)) {
							mSize = mViewObject.getInt(PARAMS_SIZE);
						}

						if (mViewObject.has(PARAMS_ALIGN)) {
							mAlign = mViewObject.getString(PARAMS_ALIGN);
						}
						if (mViewObject.has(PARAMS_COLOR)) {
							mCString = mViewObject.getString(PARAMS_COLOR);
						}
						if (mViewObject.has(PARAMS_KBTYPE)) {
							mKBtype = mViewObject.getString(PARAMS_KBTYPE);
						}
						// A saved value replaces the text, while prompt stays as the hint shown
						// when the field is empty.
						if (mSettingParamsMap != null
								&& mSettingParamsMap.containsKey(mId)) {
							mText = mSettingParamsMap.get(mId);
						}
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;
						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mRectArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mRectArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mLeft = Integer
													.parseInt(mRectArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mTop = Integer
													.parseInt(mRectArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mWidth = Integer
													.parseInt(mRectArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mHeight = Integer
													.parseInt(mRectArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						mTempView = editParse(context, mPrompt, mText, mSize,
								mAlign, mKBtype, ColorParser.parse(mCString),
								mLeft, mTop, mWidth, mHeight, false);
					} else if (mType.equals(Web)) {
						String mId = "";
						String mUrl = "";
						String mAlign = DEFAULT_ALIGN;
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;
						if (mViewObject.has(PARAMS_ID)) {
							mId = mViewObject.getString(PARAMS_ID);
						}
						if (mViewObject.has(PARAMS_URL)) {
							mUrl = mViewObject.getString(PARAMS_URL);
						}
						if (mViewObject.has(PARAMS_ALIGN)) {
							mAlign = mViewObject.getString(PARAMS_ALIGN);
						}
						// Web size comes from width and height in pixels, which a custom-style
						// rect then overrides; both default to 0.
						if (mViewObject.has(PARAMS_WIDTH)) {
							mWidth = mViewObject.getInt(PARAMS_WIDTH);
						}
						if (mViewObject.has(PARAMS_HEIGHT)) {
							mHeight = mViewObject.getInt(PARAMS_HEIGHT);
						}
						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mRectArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mRectArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mLeft = Integer
													.parseInt(mRectArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mTop = Integer
													.parseInt(mRectArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mWidth = Integer
													.parseInt(mRectArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mHeight = Integer
													.parseInt(mRectArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						mTempView = webParse(context, mUrl, mAlign, mLeft,
								mTop, mWidth, mHeight, false);
					} else if (mType.equals(Line)) {
						String mId = "";
						String mCString = DEFAULT_TEXT_COLOR;
						String mAlign = DEFAULT_ALIGN;
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;
						if (mViewObject.has(PARAMS_ID)) {
							mId = mViewObject.getString(PARAMS_ID);
						}
						if (mViewObject.has(PARAMS_COLOR)) {
							mCString = mViewObject.getString(PARAMS_COLOR);
						}
						if (mViewObject.has(PARAMS_ALIGN)) {
							mAlign = mViewObject.getString(PARAMS_ALIGN);
						}
						// A line's width and height are its pixel size; outside custom style
						// lineParse adds the form margins around them.
						if (mViewObject.has(PARAMS_WIDTH)) {
							mWidth = mViewObject.getInt(PARAMS_WIDTH);
						}
						if (mViewObject.has(PARAMS_HEIGHT)) {
							mHeight = mViewObject.getInt(PARAMS_HEIGHT);
						}
						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mRectArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mRectArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mLeft = Integer
													.parseInt(mRectArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mTop = Integer
													.parseInt(mRectArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mWidth = Integer
													.parseInt(mRectArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mHeight = Integer
													.parseInt(mRectArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						mTempView = lineParse(context,
								ColorParser.parse(mCString), mAlign, mLeft,
								mTop, mWidth, mHeight, false);
					} else if (mType.equals(ComboBox)) {
						String mId = "";
						String mListStr = "";
						String mSelect = "" + DEFAULT_SELECT;
						int mSize = 0;
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;

						if (mViewObject.has(PARAMS_ID)) {
							mId = mViewObject.getString(PARAMS_ID);
						}
						if (mViewObject.has(PARAMS_SIZE)) {
							mSize = mViewObject.getInt(PARAMS_SIZE);
						}
						if (mViewObject.has(PARAMS_LIST)) {
							mListStr = mViewObject.getString(PARAMS_LIST);
						}
						if (mViewObject.has(PARAMS_SELECT)) {
							mSelect = mViewObject.getString(PARAMS_SELECT);
						}
						if (mSettingParamsMap != null
								&& mSettingParamsMap.containsKey(mId)) {
							mSelect = mSettingParamsMap.get(mId);
						}
						ArrayList<String> mList = new ArrayList<String>();
						String[] mTempArray = mListStr.split(STRING_DIVIDER);
						for (int j = 0; j < mTempArray.length; j++) {
							mList.add(mTempArray[j]);
						}

						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mRectArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mRectArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mLeft = Integer
													.parseInt(mRectArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mTop = Integer
													.parseInt(mRectArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mWidth = Integer
													.parseInt(mRectArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mHeight = Integer
													.parseInt(mRectArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						// If building with the saved or JSON selection throws, the combo is
						// rebuilt once using only the JSON select, so a bad saved value does not
						// drop the widget; a second failure propagates to the caller.
						try {
							if (!StringUtils.isNumeric(mSelect)) {
								mSelect = "" + DEFAULT_SELECT;
							}
							mTempView = comboBoxParse(context, mSize,
									Integer.parseInt(mSelect), mList, mLeft,
									mTop, mWidth, mHeight, false);
						} catch (Exception e) {
							if (mViewObject.has(PARAMS_SELECT)) {
								mSelect = mViewObject.getString(PARAMS_SELECT);
							} else {
								mSelect = "" + DEFAULT_SELECT;
							}
							if (!StringUtils.isNumeric(mSelect)) {
								mSelect = "" + DEFAULT_SELECT;
							}
							mTempView = comboBoxParse(context, mSize,
									Integer.parseInt(mSelect), mList, mLeft,
									mTop, mWidth, mHeight, false);
						}
					} else if (mType.equals(HorizonLayout)) {
						// A LinearLayout entry becomes a fixed-size horizontal row; it is built
						// only when views is an array and both width and height are non-zero,
						// otherwise it is dropped.
						int mWidth = 0;
						int mHeight = 0;
						String mAlign = VALIGN_TOP;
						JSONArray mArray = null;
						if (mViewObject.has("views")) {
							if (mViewObject.get("views").toString()
									.equals("null")) {
								mArray = null;
							} else {
								mArray = mViewObject.optJSONArray("views");
							}
							if (mViewObject.has(PARAMS_WIDTH)) {
								mWidth = mViewObject.getInt(PARAMS_WIDTH);
							}
							if (mViewObject.has(PARAMS_HEIGHT)) {
								mHeight = mViewObject.getInt(PARAMS_HEIGHT);
							}
							if (mViewObject.has(PARAMS_VALIGN)) {
								mAlign = mViewObject.getString(PARAMS_VALIGN);
								if (!mAlign.equals(VALIGN_TOP)
										&& !mAlign.equals(VALIGN_CENTER)
										&& !mAlign.equals(VALIGN_BOTTOM)) {
									mAlign = VALIGN_TOP;
								}
							}
							if (mArray != null && mWidth != 0 && mHeight != 0) {
								mTempView = horizonLayoutParse(context, mAlign,
										mArray, mWidth, mHeight);
							}
						}
					} else if (mType.equals(Image)) {
						String mSrc = "";
						int mLeft = 0;
						int mTop = 0;
						int mWidth = 0;
						int mHeight = 0;
						if (mViewObject.has(PARAMS_SRC)) {
							mSrc = mViewObject.getString(PARAMS_SRC);
						}

						if (isCustomStyle && mViewObject.has(PARAMS_RECT)) {
							String mTempString = mViewObject
									.getString(PARAMS_RECT);
							String[] mRectArray = mTempString
									.split(STRING_DIVIDER);
							for (int j = 0; j < mRectArray.length; j++) {
								if (j == 0) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mLeft = Integer
													.parseInt(mRectArray[j]);
										} else {
											mLeft = 0;
										}
									} catch (Exception e) {
										mLeft = 0;
									}
								} else if (j == 1) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mTop = Integer
													.parseInt(mRectArray[j]);
										} else {
											mTop = 0;
										}
									} catch (Exception e) {
										mTop = 0;
									}
								} else if (j == 2) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mWidth = Integer
													.parseInt(mRectArray[j]);
										} else {
											mWidth = 0;
										}
									} catch (Exception e) {
										mWidth = 0;
									}
								} else if (j == 3) {
									try {
										if (StringUtils
												.isNumeric(mRectArray[j])) {
											mHeight = Integer
													.parseInt(mRectArray[j]);
										} else {
											mHeight = 0;
										}
									} catch (Exception e) {
										mHeight = 0;
									}
								}
							}
						}
						mTempView = imageParse(context, mSrc, mLeft, mTop,
								mWidth, mHeight, false);
					} else if (mType.equals(Page) && forTitleTab
							&& mViewObject.has("views")) {
						if (mViewObject.has("views")) {
							HorizontalScrollView mChildScroll = parseContentView(
									context, mViewObject.toString(), mNativePath,
									false);
							mContentViewList.add(mChildScroll);
							// The tab is added after the content view, so tab n and content view n
							// refer to the same page; a page without a text key throws
							// JSONException here, which ends parse.
							addTitleIndex(context,
									mViewObject.getString(PARAMS_TEXT));
							ScriptViewWidget widget = new ScriptViewWidget();
							if (mViewObject.has(PARAMS_ID)) {
								widget.setId(mViewObject.getString(PARAMS_ID));
								widget.setType(Page);
								// The placeholder layout is never shown; it only carries the page
								// index in its tag for getResultString to compare with
								// mNowTabPosition.
								RelativeLayout mTempLayout = new RelativeLayout(
										context);
								mTempLayout.setTag(mPageCount);
								widget.setView(mTempLayout);
								mWidgetList.add(widget);
							}
							mPageCount++;
						}
					}
					// For group, combo and edit types the stored view is the tagged inner view
					// that getResultString casts and reads, not the outer wrapper that was added
					// to the group.
					if (mTempView != null) {
						mGroup.addView(mTempView);
						ScriptViewWidget widget = new ScriptViewWidget();
						if (mType.equals(RadioGroup)) {
							widget.setView(mTempView
									.findViewWithTag(RadioGroup));
						} else if (mType.equals(CheckBoxGroup)) {
							widget.setView(mTempView
									.findViewWithTag(CheckBoxGroup));
						} else if (mType.equals(ComboBox)) {
							widget.setView(mTempView
									.findViewWithTag(ComboBox));
						} else if (mType.equals(Edit)) {
							widget.setView(mTempView
									.findViewWithTag(Edit));
						} else {
							widget.setView(mTempView);
						}
						widget.setType(mType);
						// Widgets without an id keep the empty default id, which getResultString
						// treats as unnamed.
						if (mViewObject.has(PARAMS_ID)) {
							widget.setId(mViewObject.getString(PARAMS_ID));
						}
						mWidgetList.add(widget);
					}
				}
			}
		}
		return mView;
	}

	/**
	 * Tells whether path resolves inside base after canonicalisation collapses segments such as
	 * ..; the separator appended to the base keeps a sibling like base-old from matching. For
	 * example base /a/b and path /a/b/../c/x.json resolve to /a/c/x.json, which does not start
	 * with /a/b/, so the result is false.
	 */
	private static boolean isInsideFolder(String base, String path)
			throws IOException {
		String mBasePath = new File(base + "/").getCanonicalPath();
		if (!mBasePath.endsWith(File.separator)) {
			mBasePath += File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(mBasePath);
	}

	/**
	 * 添加标题
	 * 
	 * @param context
	 * @param title
	 */
	public void addTitleIndex(Context context, String title) {
		// Appends a tab with the given title, rebuilds the strip, re-highlights tab 0 and hides
		// the strip while there is only one tab; the local density shadows mDp for this method's
		// sizes.
		double mDp = context.getResources().getDisplayMetrics().density;
		if (mTitleIndex == null) {
			initTitleIndex(context);
		}
		RelativeLayout mTitleTab = new RelativeLayout(context);
		mTitleTab.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getCustomBackground(DEFAULT_BACKGROUND_RADIUS,
						COLOR_DEFAULT_BACKGROUND));
		// Tag equals the position the tab is about to take in mTitleTabList, matching the index
		// its content view has in mContentViewList.
		mTitleTab.setTag(mTitleTabList.size());
		RelativeLayout.LayoutParams mTitleTabLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTitleTabLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView mTitleTabText = new TextView(context);
		mTitleTabText.setText(title);
		mTitleTabText.setTextColor(COLOR_BLACK);
		mTitleTabText.setTextSize(13);
		mTitleTabText.setSingleLine(true);
		mTitleTabText.setEllipsize(TruncateAt.END);
		// Id 1 lets each tab's title be found with findViewById(1) when the tabs are restyled.
		mTitleTabText.setId(1);

		RelativeLayout.LayoutParams mTitleTabTextLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (3 * mDp));
		mTitleTabTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mTitleTab.addView(mTitleTabText, mTitleTabLayoutParams);
		mTitleTab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clicking the current tab does nothing; otherwise all titles are reset to black
				// 13 sp and the clicked one becomes blue, 14 sp and bold.
				if (mNowTabPosition != (Integer) arg0.getTag()) {
					for (RelativeLayout v : mTitleTabList) {
						TextView mTempText = (TextView) v.findViewById(1);
						mTempText.setTextColor(COLOR_BLACK);
						mTempText.setTextSize(13);
						TextPaint mTxtpaint = mTempText.getPaint();
						mTxtpaint.setFakeBoldText(false);
					}
					TextView mTempText = (TextView) arg0.findViewById(1);
					mTempText.setTextColor(COLOR_BLUE);
					mTempText.setTextSize(14);
					TextPaint mTxtpaint = mTempText.getPaint();
					mTxtpaint.setFakeBoldText(true);
					// Swaps content by removing the old page's view from the root and adding the
					// new one; page views are built once, so entered values survive switching
					// back.
					mRootView.removeView(mContentViewList.get(mNowTabPosition));
					mNowTabPosition = (Integer) arg0.getTag();
					mRootView.addView(mContentViewList.get(mNowTabPosition));
					// In stacked layouts, 100 ms after the switch the first button of every group
					// is hidden and shown again to make the groups lay out and redraw; custom
					// layouts skip this.
					if (!isCustomStyle) {
						new Handler(mRootView.getContext().getMainLooper())
								.postDelayed(new Runnable() {
									public void run() {
										if (refreshViewKey != null) {
											for (View view : refreshViewKey) {
												view.setVisibility(View.GONE);
												view.setVisibility(View.VISIBLE);
											}
										}
									}
								}, 100);
					}

				}
			}
		});
		mTitleTabList.add(mTitleTab);
		int mTabWidth = mViewWidth / 3;
		// The strip is rebuilt from the full list each time, all tabs sharing one LayoutParams
		// with a 15 dp left margin and a 5 dp right margin.
		mTitleIndex.removeAllViews();
		LinearLayout.LayoutParams mTabIndexParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		mTabIndexParams.leftMargin = (int) (LEFT_MARGIN * mDp);
		mTabIndexParams.rightMargin = (int) (RIGHT_MARGIN * mDp / 3);
		for (RelativeLayout view : mTitleTabList) {
			mTitleIndex.addView(view, mTabIndexParams);
		}
		// Tab 0 is highlighted after every addition, matching the initial mNowTabPosition of 0.
		TextView mTempText = (TextView) mTitleTabList.get(0).findViewById(1);
		mTempText.setTextColor(COLOR_BLUE);
		mTempText.setTextSize(14);
		TextPaint mTxtpaint = mTempText.getPaint();
		mTxtpaint.setFakeBoldText(true);
		// A single tab, as in a flat form, hides the strip and its divider.
		if (mTitleTabList.size() == 1) {
			mTitleIndexLayout.setVisibility(View.GONE);
			mTitleIndexDivider.setVisibility(View.GONE);
		} else {
			mTitleIndexLayout.setVisibility(View.VISIBLE);
			mTitleIndexDivider.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Empty method that pages shown in WebView entries can reach through the JavaScript interface
	 * registered in webParse.
	 */
	@JavascriptInterface
	public void callback(String content) {
	}

	/**
	 * 多选布局解析
	 * 
	 * @param textsize
	 *            字体大小
	 * @param selectcolor
	 *            文字颜色
	 * @param selected
	 *            已被选择的item(序号)
	 * @param list
	 *            候选名单
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param isVertical
	 * @param shouldHorizon
	 *            使得View为内联
	 */
	public View checkboxGroupParse(final Context context, int textsize,
			int selectcolor, final List<Integer> selected,
			final List<String> list, final int left, final int top,
			final int width, final int height, boolean isVertical,
			boolean shouldHorizon) {

		// Builds a wrapped group of CheckBoxes, one per list item, checks those whose index is in
		// selected, and returns the outer layout; the inner group carries the CheckBoxGroup tag.
		// textWidth is the width of one CJK glyph at 16 sp and newTextWidth its width at the
		// requested size; both go to ImageLoader for the box icons.
		TextView mTempTextView = new TextView(context);
		mTempTextView.setTextSize(16);
		TextPaint txtPaint = mTempTextView.getPaint();
		final float textWidth = txtPaint.measureText("我");
		float newTextWidth;
		if (textsize != 0) {
			mTempTextView.setTextSize(DisplayUtils.px2sp(context, textsize));
			txtPaint = mTempTextView.getPaint();
			newTextWidth = txtPaint.measureText("我");
		} else {
			newTextWidth = textWidth;
		}

		LinearLayout mMainLayout = new LinearLayout(context);
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams = null;
		// Stacked layout uses the form width minus 15 dp on each side; custom style uses the
		// rect's width and height; inline rows (shouldHorizon) replace either with the given width
		// and wrapped height.
		if (!isCustomStyle) {
			mMainParams = new LinearLayout.LayoutParams(mViewTotalWidth
					- (int) (LEFT_MARGIN * mDp * 2), LayoutParams.WRAP_CONTENT);

		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		if (shouldHorizon) {
			mMainParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		}
		// Margins follow the same three cases: form margins, a 10 dp left and top gap between
		// inline widgets, or the rect's left and top as absolute offsets.
		if (!isCustomStyle && !shouldHorizon) {
			mMainParams.setMargins((int) (LEFT_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), (int) (RIGHT_MARGIN * mDp),
					(int) (BOTTOM_MARGIN * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, 0);
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}
		mMainLayout.setLayoutParams(mMainParams);
		final ImageLoader loader = ImageLoader.getInstantce(context);
		// Swaps the box icon between the normal and selected assets whenever a box changes state,
		// including the programmatic clicks below.
		OnCheckedChangeListener listener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					arg0.setButtonDrawable(loader.getAssetsBitmapForRadio(
							"icon_checkbox_selected", UIWidgetParser.this.mDp,
							textWidth, newTextWidth));
				} else {
					arg0.setButtonDrawable(loader.getAssetsBitmapForRadio(
							"icon_checkbox_normal", UIWidgetParser.this.mDp,
							textWidth, newTextWidth));
				}
			}
		};

		// Horizontal groups use the auto-fixing group classes, the custom one given the rect
		// height; vertical groups use a plain RadioGroup. RadioGroup only enforces a single choice
		// among RadioButton children, so these CheckBoxes stay independent.
		RadioGroup mGroup = null;
		if (!isVertical) {
			if (isCustomStyle) {
				mGroup = new CustomAutoFixRadoiGroup(context);
				((CustomAutoFixRadoiGroup) mGroup).setCustomHeight(height);
			} else {
				mGroup = new AutoFixRadoiGroup(context);
			}
		} else {
			mGroup = new RadioGroup(context);
		}
		mGroup.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mGroup.setTag(CheckBoxGroup);
		mMainLayout.addView(mGroup);

		for (int i = 0; i < list.size(); i++) {
			CheckBox mTempButton = new CheckBox(context);
			mTempButton.setOnCheckedChangeListener(listener);
			// A box that comes with default left padding gets 25 dp so its text clears the
			// replacement icon, otherwise 10 px; the top padding is a seventh of the glyph width.
			if (mTempButton.getPaddingLeft() != 0) {
				mTempButton.setPadding((int) (25 * UIWidgetParser.this.mDp),
						(int) (textWidth / 7), 10, 10);
			} else {
				mTempButton.setPadding(10, (int) (textWidth / 7), 10, 10);
			}
			mTempButton.setButtonDrawable(loader.getAssetsBitmapForRadio(
					"icon_checkbox_normal", UIWidgetParser.this.mDp,
					textWidth, newTextWidth));
			mTempButton.setGravity(Gravity.CENTER_VERTICAL);
			mTempButton.setText(list.get(i) + "  ");
			mTempButton.setEllipsize(TruncateAt.END);
			mTempButton.setMaxLines(1);
			// Color 0 means unset and gives black, so a fully transparent color cannot be
			// requested.
			if (selectcolor == 0) {
				mTempButton.setTextColor(COLOR_BLACK);
			} else {
				mTempButton.setTextColor(selectcolor);
			}
			if (textsize == 0) {
				mTempButton.setTextSize(16);
			} else {
				mTempButton.setTextSize(DisplayUtils.px2sp(context, textsize));
			}
			mGroup.addView(mTempButton);
			// performClick toggles the box and fires the listener so the selected icon shows; the
			// break keeps a duplicated index from toggling it back off.
			for (Integer vIndex : selected) {
				if (vIndex == i) {
					mTempButton.performClick();
					break;
				}
			}
			if (i == 0) {
				refreshViewKey.add(mTempButton);
			}
		}
		return mMainLayout;
	}

	/**
	 * 下拉布局
	 * 
	 * @param context
	 * @param textsize
	 *            字体大小
	 * @param select
	 * @param list
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param shouldHorizon
	 *            使得View为内联
	 * @return
	 */
	public RelativeLayout comboBoxParse(final Context context, int textsize,
			final int select, final List<String> list, final int left,
			final int top, final int width, final int height,
			boolean shouldHorizon) {
		// Builds a box showing the selected item with a down arrow; tapping it opens a
		// SpinerPopWindow list, and a choice updates both the text and its id. textWidth is one
		// CJK glyph at the requested size, or 0 when no size is given, and drives the box and row
		// heights.
		float textWidth = 0;
		if (textsize != 0) {
			TextView mTempTextView = new TextView(context);
			mTempTextView.setTextSize(DisplayUtils.px2sp(context, textsize));
			TextPaint txtPaint = mTempTextView.getPaint();
			textWidth = txtPaint.measureText("我");
		}
		final RelativeLayout layout = new RelativeLayout(context);
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams = null;
		// Heights use the density but never less than 3. With density 2 and no size the box is 40
		// × 3 = 120 px tall; with a 30 px glyph the candidate 30 + 30 = 60 is not above 75, so the
		// 25 × 3 = 75 px floor is used.
		if (!isCustomStyle) {
			if (textWidth == 0) {
				mMainParams = new LinearLayout.LayoutParams(mViewTotalWidth
						- (int) (LEFT_MARGIN * mDp * 2),
						(int) (40 * (mDp > 3 ? mDp : 3)));
			} else if ((int) (textWidth + 10 * (mDp > 3 ? mDp : 3)) > (int) (25 * (mDp > 3 ? mDp
					: 3))) {
				mMainParams = new LinearLayout.LayoutParams(mViewTotalWidth
						- (int) (LEFT_MARGIN * mDp * 2),
						(int) (textWidth + 10 * (mDp > 3 ? mDp : 3)));
			} else {
				mMainParams = new LinearLayout.LayoutParams(mViewTotalWidth
						- (int) (LEFT_MARGIN * mDp * 2
								),
						(int) (25 * (mDp > 3 ? mDp : 3)));
			}
		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		// Inline boxes use the same rule with a lower threshold: a 60 px glyph-based height at
		// density 2 is not above 20 × 3 = 60, so 22 × 3 = 66 px is used.
		if (shouldHorizon) {
			if (textWidth == 0) {
				mMainParams = new LayoutParams(width, (int) (40 * (mDp > 3 ? mDp
						: 3)));
			} else if ((int) (textWidth + 10 * (mDp > 3 ? mDp : 3)) > (int) (20 * (mDp > 3 ? mDp
					: 3))) {
				mMainParams = new LayoutParams(width, (int) (textWidth + 10
						* (mDp > 3 ? mDp : 3)));
			} else {
				mMainParams = new LayoutParams(width, (int) (22 * (mDp > 3 ? mDp
						: 3)));
			}
		}
		if (!isCustomStyle && !shouldHorizon) {
			mMainParams.setMargins((int) (LEFT_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), (int) (RIGHT_MARGIN * mDp),
					(int) (0 * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, (int) (0 * mDp));
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}
		layout.setLayoutParams(mMainParams);
		layout.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_editview.9"));

		final View mViewArrow = new View(context);
		final TextView mText = new TextView(context);
		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		p3.addRule(RelativeLayout.CENTER_VERTICAL);
		// Text margins leave room on the right for the arrow; in custom and inline boxes they
		// shrink with the width, e.g. at density 2 a 90 px box is within 50 dp and gets 6 px left
		// and 20 px right.
		if (!shouldHorizon && !isCustomStyle) {
			p3.setMargins((int) (5 * mDp), 0, (int) (25 * mDp), 0);
		} else {
			if (width <= 30 * mDp) {
				p3.setMargins((int) (1 * mDp), 0, (int) (5 * mDp), 0);
			} else if (width <= 50 * mDp) {
				p3.setMargins((int) (3 * mDp), 0, (int) (10 * mDp), 0);
			} else if (width <= 80 * mDp) {
				p3.setMargins((int) (5 * mDp), 0, (int) (15 * mDp), 0);
			} else {
				p3.setMargins((int) (5 * mDp), 0, (int) (25 * mDp), 0);
			}

		}
		mText.setLayoutParams(p3);
		// An out-of-range select shows item 0 and sets id 0, so the result reports 0; the callers
		// build the list with String.split, so it has at least one item.
		if (select >= 0 && select < list.size()) {
			mText.setText(list.get(select));
			mText.setId(select);
		} else {
			mText.setText(list.get(0));
			mText.setId(0);
		}
		mText.setTextColor(COLOR_BLACK);
		if (textsize == 0) {
			mText.setTextSize(16);
		} else {
			mText.setTextSize(DisplayUtils.px2sp(context, textsize));
		}
		mText.setSingleLine();
		mText.setEllipsize(TruncateAt.END);
		mText.setTag(ComboBox);
		layout.addView(mText);

		RelativeLayout.LayoutParams p2 = null;

		// The arrow is 12 by 8 dp in stacked forms; in custom style it is a tenth of the width
		// capped at 12 dp, with 0.6 times that as height.
		if (!isCustomStyle) {
			p2 = new RelativeLayout.LayoutParams((int) (12 * mDp),
					(int) (8 * mDp));
		} else {
			int mTempWidth = (width / 10);
			if (mTempWidth > (int) (12 * mDp)) {
				mTempWidth = (int) (12 * mDp);
			}
			p2 = new RelativeLayout.LayoutParams(mTempWidth,
					(int) (mTempWidth * 0.6));
		}

		// Custom boxes pad the arrow on each side by a fourteenth of the width capped at 10 dp;
		// inline boxes give it no margin and stacked ones 10 dp.
		if (shouldHorizon || isCustomStyle) {
			int mTempWidth = (width / 14);
			if (mTempWidth > (int) (10 * mDp)) {
				mTempWidth = (int) (10 * mDp);
			}
			if (shouldHorizon) {
				p2.setMargins(0, 0, 0, 0);
			} else {
				p2.setMargins(mTempWidth, 0, mTempWidth, 0);
			}
		} else {
			p2.setMargins((int) (10 * mDp), 0, (int) (10 * mDp), 0);
		}
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p2.addRule(RelativeLayout.CENTER_VERTICAL);
		mViewArrow.setLayoutParams(p2);
		mViewArrow.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmap("icon_arrow_down"));
		layout.addView(mViewArrow);

		final SpinerPopWindow mSpinerPopWindow = new SpinerPopWindow(context);
		AbstractSpinerAdapter.IOnItemSelectListener itemListener = new AbstractSpinerAdapter.IOnItemSelectListener() {
			@Override
			public void onItemClick(int pos) {
				mText.setText(list.get(pos));
				mText.setId(pos);
			}
		};

		AbstractSpinerAdapter<String> mAdapter = new CustemSpinerAdapter(
				context);

		// A text size also sizes popup rows to the glyph width plus 20 dp, the same height used
		// below to offset an upward popup.
		if (textsize != 0) {
			if (textWidth != 0) {
				mAdapter.setCustomHeight((int) (textWidth + 10 * 2 * mDp));
			}
			mAdapter.setTextSize(DisplayUtils.px2sp(context, textsize));
		}
		// The popup's initial highlight follows select, falling back to 0 when select is past the
		// end.
		if (select >= list.size()) {
			mAdapter.refreshData(list, 0);
		} else {
			mAdapter.refreshData(list, select);
		}

		mSpinerPopWindow.setAdatper(mAdapter);
		mSpinerPopWindow.setItemListener(itemListener);
		// Closing the popup by any means restores the down arrow, which the click handler switched
		// to the up arrow.
		mSpinerPopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mViewArrow.setBackgroundDrawable(ImageLoader
								.getInstantce(context).getAssetsBitmap(
										"icon_arrow_down"));
					}
				});
		final float mmWidth = textWidth;
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int[] location = new int[2];
				layout.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
				// Opens upward when the box's top is within 150 dp of the root's bottom: with
				// density 2, a root 1000 px tall and the box at y 850, 850 + 200 exceeds 900. The
				// negative offset is about the box height plus the popup height, so the list
				// appears above the box.
				if (location[1] + (int) (100 * mDp) > (mRootView.getHeight()
						- (int) (50 * mDp))) {
					mSpinerPopWindow.setWidth(layout.getWidth());
					// The assumed box height is 45 dp, the rect height plus 10 dp in custom style,
					// or the glyph width plus 20 dp in stacked forms with a text size.
					int mIntHeight = (int) (45 * mDp);
					if (isCustomStyle && height != 0) {
						mIntHeight = (int) (height + 10 * mDp);
					} else if (!isCustomStyle && mmWidth != 0) {
						mIntHeight = (int) (mmWidth + 10 * 2 * mDp);
					}
					if (mmWidth == 0) {
						mSpinerPopWindow.showAsDropDown(layout,
								0,
								-(mIntHeight + mSpinerPopWindow
										.getPopWindowHeight()));
					} else {
						mSpinerPopWindow.showAsDropDown(layout, 0,
								-(mIntHeight + mSpinerPopWindow
										.getPopWindowHeight((int) (mmWidth + 10
												* 2 * mDp))));
					}

				} else {
					// Otherwise the list opens 5 dp below the box, as wide as the box.
					mSpinerPopWindow.setWidth(layout.getWidth());
					mSpinerPopWindow.showAsDropDown(layout, 0,
							(int) (5 * mDp));
				}
				mViewArrow.setBackgroundDrawable(ImageLoader.getInstantce(
						context).getAssetsBitmap("icon_arrow_up"));
			}
		});
		return layout;
	}

	/**
	 * 编辑布局解析
	 * 
	 * @param context
	 * @param prompt
	 *            提示信息
	 * @param text
	 *            显示的信息
	 * @param textsize
	 *            字体大小
	 * @param align
	 *            对齐
	 * @param kbDefault
	 *            键盘类型
	 * @param textColor
	 *            文字颜色
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param shouldHorizon
	 *            使得View为内联
	 * @return
	 */
	public LinearLayout editParse(Context context, String prompt, String text,
			int textsize, String align, String kbDefault, int textColor,
			int left, int top, int width, int height, boolean shouldHorizon) {
		// Builds a framed single EditText tagged Edit inside a LinearLayout and returns the
		// layout; parseContentView registers the inner EditText so getResultString reads its text.
		LinearLayout layout = new LinearLayout(context);
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams = null;
		if (!isCustomStyle) {
			mMainParams = new LinearLayout.LayoutParams(mViewTotalWidth
					- (int) (LEFT_MARGIN * mDp * 2),
					LayoutParams.WRAP_CONTENT);
		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		if (shouldHorizon) {
			mMainParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		}
		if (!isCustomStyle && !shouldHorizon) {
			mMainParams.setMargins((int) (LEFT_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), (int) (RIGHT_MARGIN * mDp),
					(int) (BOTTOM_MARGIN * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, (int) (BOTTOM_MARGIN * mDp));
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}
		layout.setLayoutParams(mMainParams);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_editview.9"));

		EditText mEdit = new EditText(context);
		mEdit.setHint(prompt);
		mEdit.setText(text);
		mEdit.setTextColor(textColor);
		if (textsize == 0) {
			mEdit.setTextSize(DEFAULT_TEXT_SIZE);
		} else {
			mEdit.setTextSize(DisplayUtils.px2sp(context, textsize));
		}
		mEdit.setTag(Edit);
		// The text inside the field is always left-aligned; align only moves the field within its
		// frame through the layout's gravity.
		mEdit.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mEdit.setBackgroundDrawable(null);
		// Keeps the soft keyboard from switching to its fullscreen extract editor, so the field
		// stays in view while typing.
		mEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		mEdit.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (align.equals(ALIGN_RIGHT)) {
			layout.setGravity(Gravity.RIGHT);
		} else if (align.equals(ALIGN_CENTER)) {
			layout.setGravity(Gravity.CENTER);
		} else {
			layout.setGravity(Gravity.LEFT);
		}
		
		// Custom-style fields lose their padding so the text fits the exact rect height.
		if (isCustomStyle) {
			mEdit.setPadding(0, 0, 0, 0);
		}
		layout.addView(mEdit);
		// setKeyListener changes the input type itself, so setRawInputType comes after it to show
		// a text keyboard while the digits-and-letters listener still filters what is typed.
		if (kbDefault.equals(EDIT_NUMBER)) {
			mEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if (kbDefault.equals(EDIT_ASCII)) {
			mEdit.setKeyListener(DigitsKeyListener
					.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
			mEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			mEdit.setRawInputType(InputType.TYPE_CLASS_TEXT);
		}
		return layout;
	}

	/**
	 * 横向布局解析
	 * 
	 * @param context
	 * @param align
	 *            纵向对齐
	 * @param mArr
	 *            子控件
	 * @param layoutWidth
	 * @param layoutHeight
	 * 
	 * @return
	 * @throws JSONException
	 */
	public View horizonLayoutParse(Context context, String align,
			JSONArray mArr, int layoutWidth, int layoutHeight)
			throws JSONException {
		// Builds one horizontal row of the given pixel size with form margins and parses each
		// child inline: positions are 0 and only the width key sizes a child, since rect is not
		// read. LinearLayout and Page entries inside a row are not handled. Value-bearing children
		// go into mWidgetList as at top level, so they appear in the result in document order.
		double mDp = context.getResources().getDisplayMetrics().density;
		LinearLayout mHtLayout = new LinearLayout(context);
		LayoutParams mHtLayoutParams = new LinearLayout.LayoutParams(
				layoutWidth, layoutHeight);
		mHtLayoutParams.setMargins((int) (LEFT_MARGIN * mDp),
				(int) (TOP_MARGIN * mDp), 0, (int) (BOTTOM_MARGIN * mDp));
		mHtLayout.setLayoutParams(mHtLayoutParams);
		mHtLayout.setOrientation(LinearLayout.HORIZONTAL);
		// valign center or bottom sets the row gravity; top keeps the default gravity.
		if (align.equals(VALIGN_CENTER)) {
			mHtLayout.setGravity(Gravity.CENTER_VERTICAL);
		} else if (align.equals(VALIGN_BOTTOM)) {
			mHtLayout.setGravity(Gravity.BOTTOM);
		}
		for (int i = 0; i < mArr.length(); i++) {
			JSONObject mViewObject = mArr.getJSONObject(i);
			if (mViewObject.has("type")) {
				String mType = mViewObject.getString("type");
				View mTempView = null;
				if (mType.equals(Label)) {
					String mText = "";
					int mSize = 0;
					String mAlign = DEFAULT_ALIGN;
					String mColorString = DEFAULT_TEXT_COLOR;
					int mWidth = 0;
					String mExtra = null;
					String mBg = "";
					if (mViewObject.has(PARAMS_TEXT)) {
						mText = mViewObject.getString(PARAMS_TEXT);
					}
					if (mViewObject.has(PARAMS_SIZE)) {
						mSize = mViewObject.getInt(PARAMS_SIZE);
					}
					if (mViewObject.has(PARAMS_ALIGN)) {
						mAlign = mViewObject.getString(PARAMS_ALIGN);
					}
					if (mViewObject.has(PARAMS_COLOR)) {
						mColorString = mViewObject.getString(PARAMS_COLOR);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					if (mViewObject.has(PARAMS_EXTRA)) {
						mExtra = mViewObject.getString(PARAMS_EXTRA);
					}
					if (mViewObject.has(PARAMS_BG)) {
						mBg = mViewObject.getString(PARAMS_BG);
					}
					mTempView = labelParse(context, mText, mBg, mSize, mAlign,
							mExtra, ColorParser.parse(mColorString), 0, 0,
							mWidth, 0, true);
				} else if (mType.equals(RadioGroup)) {
					String mId = "";
					int mSize = 0;
					int mWidth = 0;
					String mColorString = "0";
					String mSelect = "" + DEFAULT_SELECT;
					boolean mIsVertical = false;
					if (mViewObject.has(PARAMS_ID)) {
						mId = mViewObject.getString(PARAMS_ID);
					}
					if (mViewObject.has(PARAMS_TYPESET)) {
						if (mViewObject.getString(PARAMS_TYPESET).equals(
								VERTICAL)) {
							mIsVertical = true;
						}
					}
					if (mViewObject.has(PARAMS_SIZE)) {
						mSize = mViewObject.getInt(PARAMS_SIZE);
					}
					String mListStr = "";
					if (mViewObject.has(PARAMS_LIST)) {
						mListStr = mViewObject.getString(PARAMS_LIST);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					if (mViewObject.has(PARAMS_COLOR)) {
						mColorString = mViewObject.getString(PARAMS_COLOR);
					}
					if (mViewObject.has(PARAMS_SELECT)) {
						mSelect = mViewObject.getString(PARAMS_SELECT);
					}
					ArrayList<String> mList = new ArrayList<String>();
					String[] mTempArray = mListStr.split(STRING_DIVIDER);
					for (int j = 0; j < mTempArray.length; j++) {
						mList.add(mTempArray[j]);
					}
					if (mSettingParamsMap != null
							&& mSettingParamsMap.containsKey(mId)) {
						mSelect = mSettingParamsMap.get(mId);
					}
					if (!StringUtils.isNumeric(mSelect)) {
						mSelect = "" + DEFAULT_SELECT;
					}
					mTempView = radioGroupParse(context, mSize,
							Integer.parseInt(mSelect),
							ColorParser.parse(mColorString), mList, 0, 0,
							mWidth, 0, mIsVertical, true);
				} else if (mType.equals(CheckBoxGroup)) {
					String mId = "";
					String mColorString = "0";
					int mWidth = 0;
					int mSize = 0;
					boolean mIsVertical = false;
					String mSelect = "";
					if (mViewObject.has(PARAMS_ID)) {
						mId = mViewObject.getString(PARAMS_ID);
					}
					if (mViewObject.has(PARAMS_COLOR)) {
						mColorString = mViewObject.getString(PARAMS_COLOR);
					}
					if (mViewObject.has(PARAMS_TYPESET)) {
						if (mViewObject.getString(PARAMS_TYPESET).equals(
								VERTICAL)) {
							mIsVertical = true;
						}
					}
					if (mViewObject.has(PARAMS_SIZE)) {
						mSize = mViewObject.getInt(PARAMS_SIZE);
					}
					String mListStr = "";
					if (mViewObject.has(PARAMS_LIST)) {
						mListStr = mViewObject.getString(PARAMS_LIST);
					}
					if (mViewObject.has(PARAMS_SELECT)) {
						mSelect = mViewObject.getString(PARAMS_SELECT);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					if (mSettingParamsMap != null
							&& mSettingParamsMap.containsKey(mId)) {
						mSelect = mSettingParamsMap.get(mId);
					}
					ArrayList<String> mList = new ArrayList<String>();
					String[] mTempArray = mListStr.split(STRING_DIVIDER);
					for (int j = 0; j < mTempArray.length; j++) {
						mList.add(mTempArray[j]);
					}
					String[] mSelectArray = mSelect.split(SELECT_DIVIDER);
					ArrayList<Integer> mSelectList = new ArrayList<Integer>();
					for (int j = 0; j < mSelectArray.length; j++) {
						if (mSelectArray[j].length() == 0)
							continue;
						if (StringUtils.isNumeric(mSelectArray[j])) {
							mSelectList.add(Integer.parseInt(mSelectArray[j]));
						}
					}
					mTempView = checkboxGroupParse(context, mSize,
							ColorParser.parse(mColorString), mSelectList, mList,
							0, 0, mWidth, 0, mIsVertical, true);
				} else if (mType.equals(Edit)) {
					String mId = "";
					String mText = "";
					String mPrompt = "";
					int mSize = 0;
					int mWidth = 0;
					String mAlign = DEFAULT_ALIGN;
					String mCString = DEFAULT_TEXT_COLOR;
					String mKBtype = DEFAULT_KBTYPE;
					if (mViewObject.has(PARAMS_ID)) {
						mId = mViewObject.getString(PARAMS_ID);
					}
					if (mViewObject.has(PARAMS_TEXT)) {
						mText = mViewObject.getString(PARAMS_TEXT);
					}
					if (mViewObject.has(PARAMS_PROMPT)) {
						mPrompt = mViewObject.getString(PARAMS_PROMPT);
					}
					if (mViewObject.has(PARAMS_SIZE)) {
						mSize = mViewObject.getInt(PARAMS_SIZE);
					}
					if (mViewObject.has(PARAMS_ALIGN)) {
						mAlign = mViewObject.getString(PARAMS_ALIGN);
					}
					if (mViewObject.has(PARAMS_COLOR)) {
						mCString = mViewObject.getString(PARAMS_COLOR);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					if (mViewObject.has(PARAMS_KBTYPE)) {
						mKBtype = mViewObject.getString(PARAMS_KBTYPE);
					}
					if (mSettingParamsMap != null
							&& mSettingParamsMap.containsKey(mId)) {
						mText = mSettingParamsMap.get(mId);
					}
					mTempView = editParse(context, mPrompt, mText, mSize,
							mAlign, mKBtype, ColorParser.parse(mCString), 0, 0,
							mWidth, 0, true);
				} else if (mType.equals(Web)) {
					String mId = "";
					String mUrl = "";
					String mAlign = DEFAULT_ALIGN;
					int mWidth = 0;
					int mHeight = 0;
					if (mViewObject.has(PARAMS_ID)) {
						mId = mViewObject.getString(PARAMS_ID);
					}
					if (mViewObject.has(PARAMS_URL)) {
						mUrl = mViewObject.getString(PARAMS_URL);
					}
					if (mViewObject.has(PARAMS_ALIGN)) {
						mAlign = mViewObject.getString(PARAMS_ALIGN);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					if (mViewObject.has(PARAMS_HEIGHT)) {
						mHeight = mViewObject.getInt(PARAMS_HEIGHT);
					}
					mTempView = webParse(context, mUrl, mAlign, 0, 0, mWidth,
							mHeight, true);
				} else if (mType.equals(Line)) {
					String mId = "";
					String mCString = DEFAULT_TEXT_COLOR;
					String mAlign = DEFAULT_ALIGN;
					int mWidth = 0;
					int mHeight = 0;
					if (mViewObject.has(PARAMS_ID)) {
						mId = mViewObject.getString(PARAMS_ID);
					}
					if (mViewObject.has(PARAMS_COLOR)) {
						mCString = mViewObject.getString(PARAMS_COLOR);
					}
					if (mViewObject.has(PARAMS_ALIGN)) {
						mAlign = mViewObject.getString(PARAMS_ALIGN);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					if (mViewObject.has(PARAMS_HEIGHT)) {
						mHeight = mViewObject.getInt(PARAMS_HEIGHT);
					}
					mTempView = lineParse(context, ColorParser.parse(mCString),
							mAlign, 0, 0, mWidth, mHeight, true);
				} else if (mType.equals(ComboBox)) {
					String mId = "";
					String mListStr = "";
					String mSelect = "" + DEFAULT_SELECT;
					int mSize = 0;
					int mWidth = 0;
					if (mViewObject.has(PARAMS_ID)) {
						mId = mViewObject.getString(PARAMS_ID);
					}
					if (mViewObject.has(PARAMS_SIZE)) {
						mSize = mViewObject.getInt(PARAMS_SIZE);
					}
					if (mViewObject.has(PARAMS_LIST)) {
						mListStr = mViewObject.getString(PARAMS_LIST);
					}
					if (mViewObject.has(PARAMS_SELECT)) {
						mSelect = mViewObject.getString(PARAMS_SELECT);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					if (mSettingParamsMap != null
							&& mSettingParamsMap.containsKey(mId)) {
						mSelect = mSettingParamsMap.get(mId);
					}
					ArrayList<String> mList = new ArrayList<String>();
					String[] mTempArray = mListStr.split(STRING_DIVIDER);
					for (int j = 0; j < mTempArray.length; j++) {
						mList.add(mTempArray[j]);
					}
					// Same single retry as in parseContentView when building with the saved
					// selection throws.
					try {
						if (!StringUtils.isNumeric(mSelect)) {
							mSelect = "" + DEFAULT_SELECT;
						}
						mTempView = comboBoxParse(context, mSize,
								Integer.parseInt(mSelect), mList, 0, 0, mWidth,
								0, true);
					} catch (Exception e) {
						if (mViewObject.has(PARAMS_SELECT)) {
							mSelect = mViewObject.getString(PARAMS_SELECT);
						} else {
							mSelect = "" + DEFAULT_SELECT;
						}
						if (!StringUtils.isNumeric(mSelect)) {
							mSelect = "" + DEFAULT_SELECT;
						}
						mTempView = comboBoxParse(context, mSize,
								Integer.parseInt(mSelect), mList, 0, 0, mWidth,
								0, true);
					}

				} else if (mType.equals(Image)) {
					String mSrc = "";
					int mWidth = 0;
					if (mViewObject.has(PARAMS_SRC)) {
						mSrc = mViewObject.getString(PARAMS_SRC);
					}
					if (mViewObject.has(PARAMS_WIDTH)) {
						mWidth = mViewObject.getInt(PARAMS_WIDTH);
					}
					// Inline images are sized by the width key with wrapped height, whatever the
					// picture's own size.
					mTempView = imageParse(context, mSrc, 0, 0, mWidth, 0, true);
				}
				if (mTempView != null) {
					mHtLayout.addView(mTempView);
					ScriptViewWidget widget = new ScriptViewWidget();
					if (mType.equals(RadioGroup)) {
						widget.setView(mTempView
								.findViewWithTag(RadioGroup));
					} else if (mType.equals(CheckBoxGroup)) {
						widget.setView(mTempView
								.findViewWithTag(CheckBoxGroup));
					} else if (mType.equals(ComboBox)) {
						widget.setView(mTempView
								.findViewWithTag(ComboBox));
					} else if (mType.equals(Edit)) {
						widget.setView(mTempView.findViewWithTag(Edit));
					} else {
						widget.setView(mTempView);
					}
					widget.setType(mType);
					if (mViewObject.has(PARAMS_ID)) {
						widget.setId(mViewObject.getString(PARAMS_ID));
					}
					mWidgetList.add(widget);
				}
			}
		}
		return mHtLayout;
	}

	/**
	 * 图片布局解析
	 * 
	 * @param context
	 * @param src
	 *            图片地址
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param shouldHorizon
	 * @return
	 */
	public View imageParse(final Context context, String src, int left,
			int top, int width, int height, boolean shouldHorizon) {
		// Builds an ImageView for src, which is either an http or https address loaded
		// asynchronously or a key into mPictureMap; an unknown key leaves the view blank.
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams = null;
		if (!isCustomStyle) {
			// In stacked forms a known picture sets the view to its pixel size; otherwise the view
			// spans the form width with wrapped height.
			if (mPictureMap != null) {
				if (mPictureMap.containsKey(src)) {
					mMainParams = new LinearLayout.LayoutParams(mPictureMap
							.get(src).getWidth(),
							mPictureMap.get(src).getHeight());
				} else {
					mMainParams = new LinearLayout.LayoutParams(mViewTotalWidth
							- (int) (LEFT_MARGIN * mDp * 2),
							LayoutParams.WRAP_CONTENT);
				}
			} else {
				mMainParams = new LinearLayout.LayoutParams(mViewTotalWidth
						- (int) (LEFT_MARGIN * mDp * 2),
						LayoutParams.WRAP_CONTENT);
			}
		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		if (shouldHorizon) {
			mMainParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		}
		if (!isCustomStyle && !shouldHorizon) {
			mMainParams.setMargins((int) (LEFT_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), (int) (RIGHT_MARGIN * mDp),
					(int) (BOTTOM_MARGIN * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, (int) (BOTTOM_MARGIN * mDp));
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}
		final ImageView mImageView = new ImageView(context);
		mImageView.setLayoutParams(mMainParams);
		// A null or empty src returns a blank view that still carries the computed size and
		// margins.
		if (src == null) {
			return mImageView;
		} else if (src.length() == 0) {
			return mImageView;
		}
		if (src.contains("http://") || src.contains("https://")) {
			ImageLoader.getInstantce(context).getHttpBitmap(src,
					new ImageLoader.OnImageLoadListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void OnLoadImageSuccess(final Bitmap mBitmap) {
							new Handler(context.getMainLooper())
									.post(new Runnable() {
										public void run() {
											// Stacked forms show the bitmap as image content;
											// custom style sets it as the background so it
											// stretches to the rect.
											if (!isCustomStyle) {
												mImageView
														.setImageBitmap(mBitmap);
											} else {
												mImageView.setBackgroundDrawable(new BitmapDrawable(
														mBitmap));
											}
										}
									});
						}

						@Override
						public void OnLoadImageFail() {

						}
					});
		} else {
			// mPictureMap is created in parse, so this path expects parse to have run first.
			if (mPictureMap.containsKey(src)) {
				if (!isCustomStyle) {
					mImageView.setImageBitmap(mPictureMap.get(src));
				} else {
					mImageView.setBackgroundDrawable(new BitmapDrawable(
							mPictureMap.get(src)));
				}
			}

		}
		return mImageView;
	}

	/**
	 * Creates the tab strip once: a HorizontalScrollView with id 1, which the divider is placed
	 * below, holding a horizontal LinearLayout for the tabs. Creating it resets the tab list, and
	 * later calls only make sure the list exists, so calling it again keeps existing tabs.
	 */
	public void initTitleIndex(Context context) {
		if (mTitleIndex == null) {
			mTitleIndexLayout = new HorizontalScrollView(context);
			RelativeLayout.LayoutParams mTitleIndexLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (40 * mDp));
			mTitleIndexLayout.setLayoutParams(mTitleIndexLayoutParams);
			mTitleIndexLayout.setHorizontalScrollBarEnabled(false);
			mTitleIndexLayout.setBackgroundDrawable(ImageLoader
					.getInstantce(context).getCustomBackground(
							DEFAULT_BACKGROUND_RADIUS,
							COLOR_DEFAULT_BACKGROUND));
			mTitleIndex = new LinearLayout(context);
			mTitleIndex.setOrientation(LinearLayout.HORIZONTAL);
			mTitleIndexLayout.setId(1);
			mTitleIndex.setBackgroundColor(COLOR_TRANSPARENT);
			RelativeLayout.LayoutParams mTitleIndexParams = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, (int) (40 * mDp));
			mTitleIndexParams.setMargins((int) (0 * mDp), (int) (0 * mDp),
					0, (int) (0 * mDp));
			mTitleIndex.setLayoutParams(mTitleIndexParams);
			mTitleTabList = null;
			mTitleIndexLayout.addView(mTitleIndex);

		}
		if (mTitleTabList == null) {
			mTitleTabList = new ArrayList<RelativeLayout>();
		}

	}

	/**
	 * 标签布局解析
	 * 
	 * @param context
	 * @param text
	 *            文字信息
	 * @param bg
	 * @param textsize
	 *            字体大小
	 * @param align
	 *            对齐
	 * @param extra
	 *            附加文字信息
	 * @param textColor
	 *            文字颜色
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param shouldHorizon
	 * @return
	 */
	public TextView labelParse(final Context context, final String text,
			String bg, int textsize, final String align, String extra,
			int textColor, int left, int top, int width, int height,
			boolean shouldHorizon) {

		// Builds a TextView whose extra value, a JSON array of objects with text and goto keys,
		// turns every occurrence of each text into a link that asks for confirmation first;
		// invalid extra JSON is ignored and the label stays plain.
		JSONArray mExtraArray = null;
		if (extra != null) {
			try {
				mExtraArray = new JSONArray(extra);
			} catch (JSONException e1) {

			}
		}
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams;
		// Every stacked label wraps its content whatever bg is; custom labels use the rect, inline
		// ones the given width.
		if (!isCustomStyle) {
			if (mPictureMap != null) {
				if (mPictureMap.containsKey(bg)) {
					mMainParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				} else {
					mMainParams = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				}
			} else {
				mMainParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		if (shouldHorizon) {
			mMainParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		}
		if (!isCustomStyle && !shouldHorizon) {
			mMainParams.setMargins((int) (LEFT_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), (int) (RIGHT_MARGIN * mDp),
					(int) (BOTTOM_MARGIN * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, (int) (BOTTOM_MARGIN * mDp));
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}
		TextView mTextView = new TextView(context);
		mTextView.setLayoutParams(mMainParams);
		mTextView.setText(text);
		// Stacked labels are capped at the form width minus both margins so long text wraps inside
		// the form.
		if (!isCustomStyle && !shouldHorizon) {
			mTextView.setMaxWidth((int) (mViewTotalWidth - LEFT_MARGIN * mDp
					- RIGHT_MARGIN * mDp));
		}
		if (textsize == 0) {
			mTextView.setTextSize(DEFAULT_TEXT_SIZE);
		} else {
			mTextView.setTextSize(DisplayUtils.px2sp(context, textsize));
		}
		mTextView.setTextColor(textColor);
		mTextView.setEllipsize(TruncateAt.END);

		// bg may name a picture, which becomes the background and the minimum size, or be a
		// comma-separated color string handed to ColorParser; an http or https bg, and a name with
		// no comma and no matching picture, are ignored.
		if (!bg.contains("http://") && !bg.contains("https://")) {
			if (mPictureMap != null) {
				if (mPictureMap.containsKey(bg)) {
					mTextView.setMinimumHeight(mPictureMap.get(bg).getHeight());
					mTextView.setMinimumWidth(mPictureMap.get(bg).getWidth());
					mTextView.setBackgroundDrawable(new BitmapDrawable(
							mPictureMap.get(bg)));
				} else {
					if (bg.length() != 0) {
						if (bg.contains(STRING_DIVIDER)) {
							mTextView.setBackgroundColor(ColorParser.parse(bg));
						}
					}
				}
			} else {
				if (bg.length() != 0) {
					if (bg.contains(STRING_DIVIDER)) {
						mTextView.setBackgroundColor(ColorParser.parse(bg));
					}
				}
			}
		}

		if (align.equals(ALIGN_RIGHT)) {
			mTextView.setGravity(Gravity.RIGHT);
		} else if (align.equals(ALIGN_CENTER)) {
			mTextView.setGravity(Gravity.CENTER);
		} else {
			mTextView.setGravity(Gravity.LEFT);
		}
		// Spans are built on a copy of the text; extra entries missing either key, or whose text
		// or goto is blank, are skipped.
		SpannableString ss = new SpannableString(text);
		if (mExtraArray != null) {
			for (int j = 0; j < mExtraArray.length(); j++) {
				String mExtraText = null;
				String mExtraGoto = null;
				try {
					JSONObject mGotoObject = mExtraArray.getJSONObject(j);
					if (mGotoObject.has(PARAMS_TEXT)
							&& mGotoObject.has(PARAMS_GOTO)) {
						mExtraText = mGotoObject.getString(PARAMS_TEXT);
						mExtraGoto = mGotoObject.getString(PARAMS_GOTO);
					} else {
						continue;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					continue;
				}
				final String mExtraText2 = mExtraText;
				final String mExtraGoto2 = mExtraGoto;
				if (mExtraText != null && mExtraGoto != null) {
					if (mExtraText.trim().length() == 0
							|| mExtraGoto.trim().length() == 0) {
						continue;
					}
					// Each match gets its own span and the search resumes at the match end, so
					// overlapping matches are not linked: text aaa with extra text aa links only
					// positions 0 to 2.
					int mStartIndex = text.indexOf(mExtraText);
					while (mStartIndex >= 0) {
						View.OnClickListener listener = new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// goto equal to the qq key opens a chat intent that uses the link
								// text as the contact number; any other goto is parsed as a URI
								// and opened with ACTION_VIEW. Any exception while building or
								// showing the dialog ends the click silently.
								if (mExtraGoto2.equals(PARAMS_QQ)) {
									try {
										AlertDialog mTipDialog = new AlertDialog.Builder(
												context).create();
										// The window type must be set before show; the system
										// alert type lets the dialog appear without an activity
										// window behind it.
										mTipDialog
												.getWindow()
												.setType(
														WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
										if (DeviceUtils
												.isLanguageZh(context)) {
											mTipDialog
													.setMessage(OPEN_QQ_TIPS_ZH);
										} else {
											mTipDialog
													.setMessage(OPEN_QQ_TIPS_EN);
										}
										mTipDialog.setButton(DEFAULT_TEXT_OK,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														try {
															String url = "mqqwpa://im/chat?chat_type=wpa&uin="
																	+ mExtraText2
																	+ "&version=1";
															Intent intent = new Intent(
																	Intent.ACTION_VIEW,
																	Uri.parse(url));
															// NEW_TASK is needed because context need not be an
															// activity; if nothing handles the intent the
															// exception is caught and a short toast is shown.
															intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
															context.startActivity(intent);
														} catch (Exception e) {
															Toast
																	.makeText(
																			context,
																			"还没安装QQ",
																			Toast.LENGTH_SHORT)
																	.show();
														}
													}
												});
										mTipDialog
												.setButton2(
														DEFAULT_TEXT_CANCEL,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																return;
															}
														});
										mTipDialog.show();
									} catch (Exception e) {
										return;
									}
								} else {
									try {
										AlertDialog mTipDialog = new AlertDialog.Builder(
												context).create();
										mTipDialog
												.getWindow()
												.setType(
														WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
										if (DeviceUtils
												.isLanguageZh(context)) {
											mTipDialog
													.setMessage(OPEN_URL_TIPS_ZH
															+ mExtraGoto2);
										} else {
											mTipDialog
													.setMessage(OPEN_URL_TIPS_EN
															+ mExtraGoto2);
										}
										mTipDialog.setButton(DEFAULT_TEXT_OK,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														Intent intent = new Intent();
														intent
																.setAction(Intent.ACTION_VIEW);
														Uri content_url = Uri
																.parse(mExtraGoto2);
														intent
																.setData(content_url);
														intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														context
																.startActivity(intent);
													}
												});
										mTipDialog
												.setButton2(
														DEFAULT_TEXT_CANCEL,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																return;
															}
														});
										mTipDialog.show();
									} catch (Exception e) {
										return;
									}
								}
							}
						};
						// The end index is exclusive, so the span covers exactly the matched text.
						int mEndIndex = mStartIndex + mExtraText2.length();
						ss.setSpan(new Clickable(listener), mStartIndex,
								mEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						mStartIndex = text.indexOf(mExtraText2, mEndIndex);
					}
				}
			}
		}
		// LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
		// links would not respond.
		mTextView.setText(ss);
		mTextView.setClickable(true);
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());

		return mTextView;
	}

	/**
	 * Adapts a View.OnClickListener to a ClickableSpan; the single onClick(View) satisfies both
	 * ClickableSpan and OnClickListener and forwards span clicks with the clicked widget as
	 * argument.
	 */
	class Clickable extends ClickableSpan implements
			android.view.View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		public void onClick(View v) {
			mListener.onClick(v);
		}
	}

	/**
	 * 线条布局解析
	 * 
	 * @param context
	 * @param color
	 *            线条颜色
	 * @param align
	 *            对齐
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param shouldHorizon
	 *            使得View为内联
	 * @return
	 */
	public LinearLayout lineParse(Context context, int color, String align,
			int left, int top, int width, int height, boolean shouldHorizon) {
		// Draws a solid line as a colored View inside a wrapper LinearLayout, both given the same
		// LayoutParams object.
		LinearLayout mHtLayout = new LinearLayout(context);
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams;
		// In stacked forms the params add the margins to the size: at density 2 a 100 by 2 line
		// gives 30 + 100 + 30 = 160 by 20 + 2 + 0 = 22 px.
		if (!isCustomStyle) {
			mMainParams = new LinearLayout.LayoutParams(
					(int) (LEFT_MARGIN * mDp) + width
							+ (int) (RIGHT_MARGIN * mDp), (int) (TOP_MARGIN
							* mDp)
							+ height + (int) (BOTTOM_MARGIN * mDp));
		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		if (shouldHorizon) {
			mMainParams = new LayoutParams(width, height);
		}
		if (!isCustomStyle && !shouldHorizon) {
			// LEFT_MARGIN / 2 is integer division, giving 7, so the side margins are 7 dp, e.g. 14
			// px at density 2.
			mMainParams.setMargins((int) (LEFT_MARGIN / 2 * mDp),
					(int) (TOP_MARGIN * mDp), (int) (LEFT_MARGIN / 2 * mDp),
					(int) (BOTTOM_MARGIN * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, (int) (BOTTOM_MARGIN * mDp));
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}
		mHtLayout.setLayoutParams(mMainParams);
		mHtLayout.setGravity(Gravity.CENTER_VERTICAL);

		View v = new View(context);
		v.setLayoutParams(mMainParams);
		v.setBackgroundColor(color);

		// align positions the line within its wrapper through gravity.
		if (align.equals(ALIGN_RIGHT)) {
			mHtLayout.setGravity(Gravity.RIGHT);
		} else if (align.equals(ALIGN_CENTER)) {
			mHtLayout.setGravity(Gravity.CENTER);
		} else {
			mHtLayout.setGravity(Gravity.LEFT);
		}
		mHtLayout.addView(v);
		return mHtLayout;
	}

	/**
	 * 将json格式转化为UI
	 * 
	 * @param json
	 * @param nativepath
	 *            配置文件所在目录
	 * @throws JSONException
	 */
	@SuppressWarnings("deprecation")
	public void parse(final Context context, final RelativeLayout mRootLayout,
			int mViewTotalWidth, String json, String nativepath,
			Map<String, String> mPictures) throws JSONException {
		// Picture values are base64 image data decoded into bitmaps. BitmapFactory returns null
		// for data it cannot decode, and such a key is left out.
		mPictureMap = new HashMap<String, Bitmap>();
		for (Map.Entry<String, String> entry : mPictures.entrySet()) {
			byte[] mTempData = Base64.decode(entry.getValue(), Base64.DEFAULT);
			ByteArrayInputStream mIntStream = new ByteArrayInputStream(
					mTempData);
			Bitmap mBitmap = BitmapFactory.decodeStream(mIntStream);
			if (mBitmap != null) {
				mPictureMap.put(entry.getKey(), mBitmap);
			}
		}
		// Builds the whole form into mRootLayout in a fixed order: background view, tab strip with
		// divider, bottom bar, then content, so later views draw above earlier ones. Validation
		// problems set isUIParseError instead of throwing, but malformed json throws JSONException
		// after the frame is already attached.
		this.mNativePath = nativepath;
		this.mRootView = mRootLayout;
		mContentViewList = new ArrayList<HorizontalScrollView>();
		this.mDp = context.getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// A width of 0 means the full display width in pixels.
		if (mViewTotalWidth == 0) {
			mViewTotalWidth = wm.getDefaultDisplay().getWidth();
		}
		this.mViewTotalWidth = mViewTotalWidth;
		mCustomBackground = new View(context);
		mCustomBackground.setBackgroundColor(0x00FFFFFF);
		// Inset 5 dp from the top and 45 dp from the bottom to stay clear of the button bar.
		RelativeLayout.LayoutParams mBackGroundLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBackGroundLayoutParams.setMargins(0, (int) (5 * mDp), 0,
				(int) (45 * mDp));
		mCustomBackground.setLayoutParams(mBackGroundLayoutParams);
		mRootLayout.addView(mCustomBackground);
		mViewWidth = (int) (mViewTotalWidth * 0.75);
		initTitleIndex(context);
		mRootLayout.addView(mTitleIndexLayout);
		mTitleIndexDivider = new View(context);
		mTitleIndexDivider.setBackgroundColor(COLOR_GREY);
		RelativeLayout.LayoutParams mTitleIndexDividerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (1 * mDp));
		// Id 2 is what content views position themselves below, and the divider itself sits below
		// the tab strip's id 1.
		mTitleIndexDivider.setId(2);
		mTitleIndexDividerParams.addRule(RelativeLayout.BELOW, 1);
		mTitleIndexDivider.setLayoutParams(mTitleIndexDividerParams);
		mRootLayout.addView(mTitleIndexDivider);

		mRootLayout.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getCustomBackground(DEFAULT_BACKGROUND_RADIUS,
						COLOR_DEFAULT_BACKGROUND));

		mokButton = new TextView(context);
		mcancelButton = new TextView(context);
		View fengjiexian = new View(context);
		View fengjiexian2 = new View(context);
		fengjiexian.setBackgroundColor(COLOR_GREY);
		fengjiexian2.setBackgroundColor(COLOR_GREY);
		// p7 is a full-width rule 45 dp above the bottom and p8 a 1 by 45 dp line centred between
		// the buttons; p5 and p6 put OK on the left half and Cancel on the right half of the 45 dp
		// bar.
		RelativeLayout.LayoutParams p7 = new RelativeLayout.LayoutParams(
				mViewTotalWidth, (int) (1 * mDp));
		RelativeLayout.LayoutParams p8 = new RelativeLayout.LayoutParams(
				(int) (1 * mDp), (int) (45 * mDp));
		p7.setMargins((int) (0 * mDp), 0, 0, (int) (45 * mDp));
		p7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p8.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fengjiexian.setLayoutParams(p7);
		fengjiexian2.setLayoutParams(p8);

		RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(
				(int) (mViewTotalWidth / 2 - 0 * mDp), (int) (45 * mDp));
		RelativeLayout.LayoutParams p6 = new RelativeLayout.LayoutParams(
				(int) (mViewTotalWidth / 2 - 0 * mDp), (int) (45 * mDp));
		p5.setMargins((int) (0 * mDp), 0, 0, (int) (0 * mDp));
		p6.setMargins(0, 0, (int) (0 * mDp), (int) (0 * mDp));
		p5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		p6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mokButton.setLayoutParams(p5);
		mcancelButton.setLayoutParams(p6);
		mOkName = DEFAULT_TEXT_OK;
		mokButton.setBackgroundColor(0x00FFFFFF);
		mokButton.setText(mOkName);
		mokButton.setTextColor(COLOR_BLUE);
		mokButton.setTextSize(16);
		mokButton.setGravity(Gravity.CENTER);
		// The touch listeners only swap the pressed background with a rounded bottom corner and
		// return false, so the click listeners below still receive the tap.
		mokButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mokButton.setBackgroundDrawable(ImageLoader
							.getInstantce(context)
							.getCustomBackgroundLeftBottom(0, 0, 0,
									DEFAULT_BACKGROUND_RADIUS, COLOR_GREY));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mokButton.setBackgroundDrawable(ImageLoader
							.getInstantce(context)
							.getCustomBackgroundLeftBottom(0, 0, 0,
									DEFAULT_BACKGROUND_RADIUS,
									COLOR_DEFAULT_BACKGROUND));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mokButton.setBackgroundDrawable(ImageLoader
							.getInstantce(context)
							.getCustomBackgroundLeftBottom(0, 0, 0,
									DEFAULT_BACKGROUND_RADIUS,
									COLOR_DEFAULT_BACKGROUND));
				}
				return false;
			}
		});

		mcancelButton.setText(DEFAULT_TEXT_CANCEL);
		mcancelButton.setTextColor(COLOR_DEEP_GREY);
		mcancelButton.setTextSize(16);
		mcancelButton.setGravity(Gravity.CENTER);
		mcancelButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mcancelButton.setBackgroundDrawable(ImageLoader
							.getInstantce(context)
							.getCustomBackgroundLeftBottom(0, 0,
									DEFAULT_BACKGROUND_RADIUS, 0, COLOR_GREY));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mcancelButton
							.setBackgroundDrawable(ImageLoader
									.getInstantce(context)
									.getCustomBackgroundLeftBottom(
											0,
											0,
											DEFAULT_BACKGROUND_RADIUS,
											0,
											COLOR_DEFAULT_BACKGROUND));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					mcancelButton
							.setBackgroundDrawable(ImageLoader
									.getInstantce(context)
									.getCustomBackgroundLeftBottom(
											0,
											0,
											DEFAULT_BACKGROUND_RADIUS,
											0,
											COLOR_DEFAULT_BACKGROUND));
				}
				return false;
			}
		});
		// OK and Cancel both stop the countdown and end waitFor; mIsEdit records which was
		// pressed, and only OK leads to the config file being written.
		mokButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCounter != null) {
					mCounter.cancel();
				}
				mIsEdit = 1;
				isUIFinished = true;
			}

		});
		mcancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mCounter != null) {
					mCounter.cancel();
				}
				mIsEdit = 0;
				isUIFinished = true;
			}
		});
		JSONObject mJsonObject = new JSONObject(json);
		boolean mHasPageView = false;
		boolean mHasOtherView = false;
		// A missing views key, or a mix of Page and other typed entries, is a parse error; entries
		// without a type count as neither.
		if (!mJsonObject.has("views")) {
			isUIParseError = true;
		} else {
			JSONArray mChildArray = mJsonObject.getJSONArray("views");
			if (mChildArray != null) {
				for (int i = 0; i < mChildArray.length(); i++) {
					JSONObject mViewObject = mChildArray.getJSONObject(i);
					if (mViewObject.has("type")) {
						if (mViewObject.getString("type").equals(Page)) {
							mHasPageView = true;
						} else {
							mHasOtherView = true;
						}
					}
				}
				if (mHasOtherView && mHasPageView) {
					isUIParseError = true;
				}
			} else {
				isUIParseError = true;
			}
		}
		mRootLayout.addView(mokButton);
		mRootLayout.addView(mcancelButton);
		mRootLayout.addView(fengjiexian);
		mRootLayout.addView(fengjiexian2);
		// style custom at top level switches every builder to rect layout for the rest of this
		// parser's life.
		if (mJsonObject.has(PARAMS_STYLE)) {
			if (mJsonObject.getString(PARAMS_STYLE).equals("custom")) {
				isCustomStyle = true;
			}
		}
		// Paged layouts show page 0 first. Flat layouts get one hidden tab and a single content
		// view. An empty views array, or pages without views, add no content at all.
		if (mHasPageView && !mHasOtherView) {
			// In the paged case parseContentView adds one content view and one tab per Page entry;
			// initTitleIndex afterwards only makes sure the tab list exists.
			parseContentView(context, json, nativepath, true);
			initTitleIndex(context);
			if (!mContentViewList.isEmpty()) {
				mRootLayout.addView(mContentViewList.get(0));
			}
		} else if (!mHasPageView && mHasOtherView) {
			// A flat form gets one untitled tab, which hides the strip, and its content view is
			// added to the root directly rather than through mContentViewList.
			addTitleIndex(context, "");
			HorizontalScrollView mChildScroll = parseContentView(context, json,
					nativepath, true);
			mRootLayout.addView(mChildScroll);
		}
	}

	/**
	 * 单选布局解析
	 * 
	 * @param context
	 * @param textsize
	 *            字体大小
	 * @param select
	 *            被选中的item(序号)
	 * @param selectcolor
	 *            文字颜色
	 * @param list
	 *            候选名单
	 * @param left
	 * @param top
	 * @param width
	 * @param height
	 * @param isVertical
	 * @param shouldHorizon
	 *            使得View为内联
	 * @return
	 */
	public View radioGroupParse(final Context context, int textsize,
			final int select, int selectcolor, final List<String> list,
			final int left, final int top, final int width, final int height,
			boolean isVertical, final boolean shouldHorizon) {
		// Builds a group of RadioButtons, one per list item, and checks the one at select; the
		// inner group carries the RadioGroup tag. As in checkboxGroupParse, the glyph widths at 16
		// sp and at the requested size scale the radio icons.
		TextView mTempTextView = new TextView(context);
		mTempTextView.setTextSize(16);
		TextPaint txtPaint = mTempTextView.getPaint();
		final float textWidth = txtPaint.measureText("我");
		float newTextWidth;
		if (textsize != 0) {
			mTempTextView.setTextSize(DisplayUtils.px2sp(context, textsize));
			txtPaint = mTempTextView.getPaint();
			newTextWidth = txtPaint.measureText("我");
		} else {
			newTextWidth = textWidth;
		}

		LinearLayout mMainLayout = new LinearLayout(context);
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams = null;
		// Unlike checkbox groups, stacked radio groups use MATCH_PARENT width, so their size comes
		// from the parent minus the side margins.
		if (!isCustomStyle) {
			mMainParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		if (shouldHorizon) {
			mMainParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
		}
		if (!isCustomStyle && !shouldHorizon) {
			mMainParams.setMargins((int) (LEFT_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), (int) (RIGHT_MARGIN * mDp),
					(int) (BOTTOM_MARGIN * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, (int) (BOTTOM_MARGIN * mDp));
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}
		mMainLayout.setLayoutParams(mMainParams);
		final ImageLoader loader = ImageLoader.getInstantce(context);
		OnCheckedChangeListener listener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					arg0.setButtonDrawable(loader.getAssetsBitmapForRadio(
							"icon_radio_selected", UIWidgetParser.this.mDp,
							textWidth, newTextWidth));
				} else {
					arg0.setButtonDrawable(loader.getAssetsBitmapForRadio(
							"icon_radio_normal", UIWidgetParser.this.mDp,
							textWidth, newTextWidth));
				}
			}
		};

		RadioGroup mGroup = null;
		if (!isVertical) {
			if (isCustomStyle) {
				mGroup = new CustomAutoFixRadoiGroup(context);
				((CustomAutoFixRadoiGroup) mGroup).setCustomHeight(height);
			} else {
				mGroup = new AutoFixRadoiGroup(context);
			}
		} else {
			mGroup = new RadioGroup(context);
		}
		mGroup.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mGroup.setTag(RadioGroup);
		mMainLayout.addView(mGroup);

		for (int i = 0; i < list.size(); i++) {
			RadioButton mTempButton = new RadioButton(context);
			mTempButton.setOnCheckedChangeListener(listener);
			if (mTempButton.getPaddingLeft() != 0) {
				mTempButton.setPadding((int) (25 * UIWidgetParser.this.mDp),
						(int) (textWidth / 7), 10, 10);
			} else {
				mTempButton.setPadding(10, (int) (textWidth / 7), 10, 10);
			}

			mTempButton.setGravity(Gravity.CENTER_VERTICAL);
			mTempButton.setButtonDrawable(loader.getAssetsBitmapForRadio(
					"icon_radio_normal", UIWidgetParser.this.mDp, textWidth,
					newTextWidth));
			if (textsize == 0) {
				mTempButton.setTextSize(16);
			} else {
				mTempButton.setTextSize(DisplayUtils.px2sp(context, textsize));
			}
			mTempButton.setText(list.get(i) + "  ");
			if (selectcolor == 0) {
				mTempButton.setTextColor(COLOR_BLACK);
			} else {
				mTempButton.setTextColor(selectcolor);
			}
			mTempButton.setEllipsize(TruncateAt.END);
			mTempButton.setMaxLines(1);
			// The button is added to the group before performClick so the group tracks it as
			// checked; a select outside the list checks nothing and the result value is then
			// empty.
			mGroup.addView(mTempButton);
			if (i == select) {
				mTempButton.performClick();
			}
			if (i == 0) {
				refreshViewKey.add(mTempButton);
			}
		}

		return mMainLayout;
	}

	/**
	 * 按钮对话框
	 * 
	 * @param context
	 * @param message
	 *            显示信息
	 */
	@SuppressWarnings("deprecation")
	public void showButtonDialog(final Context context,
			final RelativeLayout mRootLayout, String message, final String op1,
			final String op2, final String op3, final int time) {
		// Shows a dimmed overlay with a message and up to three stacked option buttons; a click
		// stores its index 0 to 2. Null arguments finish at once before isButtonDialog is set, so
		// waitFor then returns the form result, which with no widgets is 0.
		if (context == null || op1 == null || op2 == null || op3 == null) {
			isUIFinished = true;
			synchronized (mLock) {
				mLock.notify();
			}
			return;
		}
		isButtonDialog = true;
		mDp = context.getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Dialog width is 70 percent of the screen width capped at 280 dp: a 1080 px screen at
		// density 3 gives 756 px, below the 840 px cap.
		mViewWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.7);
		if (mViewWidth > 280 * mDp) {
			mViewWidth = (int) (280 * mDp);
		}
		final RelativeLayout mBackGround = new RelativeLayout(context);
		this.mRootView = mRootLayout;
		mBackGround.setBackgroundColor(0x99000000);
		mRootLayout.addView(mBackGround, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final RelativeLayout mDialogLayout = new RelativeLayout(context);
		mDialogLayout.setBackgroundColor(0xFFF2F2F2);
		RelativeLayout.LayoutParams mDialogLayoutParams = new RelativeLayout.LayoutParams(
				mViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBackGround.addView(mDialogLayout, mDialogLayoutParams);
		TextView mMessageText = new TextView(context);
		RelativeLayout.LayoutParams mMessageLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMessageText.setMinimumHeight((int) (30 * mDp));
		mMessageLayoutParams.setMargins((int) (15 * mDp), (int) (20 * mDp),
				(int) (15 * mDp), (int) (10 * mDp));
		mMessageText.setId(1);
		mMessageText.setTextColor(Color.BLACK);
		mMessageText.setTextSize(16);
		mMessageText.setEllipsize(TruncateAt.END);
		mMessageText.setText("" + message);
		mMessageText.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		mDialogLayout.addView(mMessageText, mMessageLayoutParams);

		final TextView mButton1 = new TextView(context);
		// Ids 1 to 4 chain the message, button 1, button 2 and button 3 vertically through BELOW
		// rules; the spacer added last sits below id 4 to pad the bottom.
		mButton1.setId(2);
		mButton1.setMinimumWidth((int) (mViewWidth * 0.5));
		RelativeLayout.LayoutParams mBTLayoutParams1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (40 * mDp));
		mBTLayoutParams1.setMargins((int) (0 * mDp), (int) (10 * mDp),
				0, (int) (0 * mDp));
		mBTLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBTLayoutParams1.addRule(RelativeLayout.BELOW, 1);
		mButton1.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		mButton1.setText(op1);
		mButton1.setTextColor(0xFFFFFFFF);
		mButton1.setTextSize(16);
		mButton1.setGravity(Gravity.CENTER);
		mButton1.setEllipsize(TruncateAt.END);
		mDialogLayout.addView(mButton1, mBTLayoutParams1);

		mButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mButtonDialogChoice = 0;
				isUIFinished = true;
			}
		});

		final TextView mButton2 = new TextView(context);
		mButton2.setId(3);
		mButton2.setMinimumWidth((int) (mViewWidth * 0.5));
		RelativeLayout.LayoutParams mBTLayoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (40 * mDp));
		mBTLayoutParams2.setMargins((int) (0 * mDp), (int) (10 * mDp),
				0, (int) (0 * mDp));
		mBTLayoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBTLayoutParams2.addRule(RelativeLayout.BELOW, 2);
		mButton2.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		mButton2.setText(op2);
		mButton2.setTextColor(0xFFFFFFFF);
		mButton2.setTextSize(16);
		mButton2.setGravity(Gravity.CENTER);
		mButton2.setEllipsize(TruncateAt.END);
		mDialogLayout.addView(mButton2, mBTLayoutParams2);
		mButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mButtonDialogChoice = 1;
				isUIFinished = true;
			}
		});

		final TextView mButton3 = new TextView(context);
		mButton3.setId(4);
		mButton3.setMinimumWidth((int) (mViewWidth * 0.5));
		RelativeLayout.LayoutParams mBTLayoutParams3 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (40 * mDp));
		mBTLayoutParams3.setMargins((int) (0 * mDp), (int) (10 * mDp),
				0, (int) (0 * mDp));
		mBTLayoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBTLayoutParams3.addRule(RelativeLayout.BELOW, 3);
		mButton3.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		mButton3.setText(op3);
		mButton3.setTextColor(0xFFFFFFFF);
		mButton3.setTextSize(16);
		mButton3.setGravity(Gravity.CENTER);
		mButton3.setEllipsize(TruncateAt.END);
		mDialogLayout.addView(mButton3, mBTLayoutParams3);
		mButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mButtonDialogChoice = 2;
				isUIFinished = true;
			}
		});

		// An empty option hides its button, so fewer than three choices can be offered.
		if (op1.length() == 0) {
			mButton1.setVisibility(View.GONE);
		}
		if (op2.length() == 0) {
			mButton2.setVisibility(View.GONE);
		}
		if (op3.length() == 0) {
			mButton3.setVisibility(View.GONE);
		}

		// With time 0 or less the thread exits at once and the dialog waits for a click with no
		// timeout.
		new Thread() {
			@Override
			public void run() {
				if (time > 0) {
					try {
						Thread.sleep(time * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// A button tapped before the time ran out keeps its choice.
					if (!isUIFinished) {
						mButtonDialogChoice = -1;
						isUIFinished = true;
					}
				}
			}
		}.start();

		TextView mSpaceView = new TextView(context);
		RelativeLayout.LayoutParams mSpaceLayoutParams = new RelativeLayout.LayoutParams(
				(int) (mViewWidth * 0.5), (int) (10 * mDp));
		mSpaceLayoutParams.addRule(RelativeLayout.BELOW, 4);
		mDialogLayout.addView(mSpaceView, mSpaceLayoutParams);
	}

	/**
	 * 弹出输入对话框 参数以#分隔
	 * 
	 * @param context
	 * @param default_text
	 *            #之间每个item为一个输入框信息
	 */
	@SuppressWarnings("deprecation")
	public void showInputDialog(final Context context,
			final RelativeLayout mRootLayout, String title,
			final String default_text, final String okstr) {
		// Set first, so that the early exits below report the empty text, not a form's result.
		isInputDialog = true;
		// Null arguments or an empty field list finish at once and wake the waiter, and the result
		// is the empty text.
		if (context == null || title == null || default_text == null
				|| okstr == null) {
			isUIFinished = true;
			synchronized (mLock) {
				mLock.notify();
			}
			return;
		}
		if (default_text.length() == 0) {
			isUIFinished = true;
			synchronized (mLock) {
				mLock.notify();
			}
			return;
		}
		// default_text is split on # into field hints, e.g. Name#Age gives two fields and a result
		// like Bob®30. Trailing empty parts are dropped, so Name# gives one field, and a string of
		// only # characters gives no fields and an empty result.
		final String[] split_str = default_text.split("#");
		mDp = context.getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mViewWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.7);
		if (mViewWidth > 280 * mDp) {
			mViewWidth = (int) (280 * mDp);
		}
		final RelativeLayout mBackGround = new RelativeLayout(context);
		this.mRootView = mRootLayout;
		mBackGround.setBackgroundColor(0x99000000);
		mRootLayout.addView(mBackGround, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final RelativeLayout mDialogLayout = new RelativeLayout(context);
		mDialogLayout.setBackgroundColor(0xFFF2F2F2);
		RelativeLayout.LayoutParams mDialogLayoutParams = new RelativeLayout.LayoutParams(
				mViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBackGround.addView(mDialogLayout, mDialogLayoutParams);
		TextView mMessageText = new TextView(context);
		RelativeLayout.LayoutParams mMessageLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMessageText.setMinimumHeight((int) (30 * mDp));
		mMessageLayoutParams.setMargins((int) (15 * mDp), (int) (20 * mDp),
				(int) (15 * mDp), (int) (10 * mDp));
		mMessageText.setId(1);
		mMessageText.setTextColor(Color.BLACK);
		mMessageText.setTextSize(16);
		mMessageText.setEllipsize(TruncateAt.END);
		mMessageText.setText(title);
		mMessageText.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		mDialogLayout.addView(mMessageText, mMessageLayoutParams);

		final EditText mEdit, mEdit2;
		LinearLayout mLY = new LinearLayout(context);
		LinearLayout.LayoutParams mLYParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLYParams.setMargins((int) (15 * mDp), (int) (10 * mDp),
				(int) (15 * mDp), (int) (0 * mDp));
		mLY.setId(2);
		mLY.setLayoutParams(mLYParams);
		mLY.setGravity(Gravity.CENTER_VERTICAL);
		mLY.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_editview.9"));
		// Only the first two hints are used; further parts are ignored but still count toward
		// choosing the two-field result format.
		mEdit = new EditText(context);
		mEdit.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (split_str.length >= 1) {
			mEdit.setHint(split_str[0]);
		}
		mEdit.setTextColor(Color.BLACK);
		mEdit.setTextSize(15);
		mEdit.setBackgroundDrawable(null);
		mLY.addView(mEdit);
		RelativeLayout.LayoutParams mEditLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mEditLayoutParams.setMargins((int) (10 * mDp), (int) (0 * mDp),
				(int) (10 * mDp), (int) (0 * mDp));
		mEditLayoutParams.addRule(RelativeLayout.BELOW, 1);
		mDialogLayout.addView(mLY, mEditLayoutParams);

		LinearLayout mLY2 = new LinearLayout(context);
		LinearLayout.LayoutParams mLYParams2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLYParams2.setMargins((int) (15 * mDp), (int) (10 * mDp),
				(int) (15 * mDp), (int) (0 * mDp));
		mLY2.setId(3);
		mLY2.setLayoutParams(mLYParams2);
		mLY2.setGravity(Gravity.CENTER_VERTICAL);
		mLY2.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_editview.9"));
		mEdit2 = new EditText(context);
		mEdit2.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (split_str.length >= 2) {
			mEdit2.setHint(split_str[1]);
		}
		mEdit2.setTextColor(Color.BLACK);
		mEdit2.setTextSize(15);
		mEdit2.setBackgroundDrawable(null);
		mLY2.addView(mEdit2);
		RelativeLayout.LayoutParams mEditLayoutParams2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mEditLayoutParams2.setMargins((int) (10 * mDp), (int) (10 * mDp),
				(int) (10 * mDp), (int) (0 * mDp));
		mEditLayoutParams2.addRule(RelativeLayout.BELOW, 2);
		mDialogLayout.addView(mLY2, mEditLayoutParams2);
		// Unused fields are hidden rather than removed, keeping the BELOW chain of ids 1 to 4
		// intact.
		if (split_str.length < 2) {
			mLY2.setVisibility(View.GONE);
		}
		if (split_str.length < 1) {
			mLY.setVisibility(View.GONE);
		}

		// The OK button has id 4 and sits below the second field (id 3) even when that field is
		// hidden.
		final TextView mButton1 = new TextView(context);
		mButton1.setId(4);
		RelativeLayout.LayoutParams mBTLayoutParams1 = new RelativeLayout.LayoutParams(
				(int) (mViewWidth * 0.5), (int) (40 * mDp));
		mBTLayoutParams1.setMargins((int) (0 * mDp), (int) (10 * mDp),
				0, (int) (0 * mDp));
		mBTLayoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBTLayoutParams1.addRule(RelativeLayout.BELOW, 3);
		mButton1.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		mButton1.setText("" + okstr);
		mButton1.setTextColor(0xFFFFFFFF);
		mButton1.setTextSize(16);
		mButton1.setGravity(Gravity.CENTER);
		mButton1.setEllipsize(TruncateAt.END);
		mDialogLayout.addView(mButton1, mBTLayoutParams1);
		mButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (split_str.length >= 2) {
					mInputDialogText = mEdit.getText().toString() + CONFIG_PARAM_DIVIDER
							+ mEdit2.getText().toString();
				}
				if (split_str.length == 1) {
					mInputDialogText = mEdit.getText().toString();
				}
				isUIFinished = true;
			}
		});

		TextView mSpaceView = new TextView(context);
		RelativeLayout.LayoutParams mSpaceLayoutParams = new RelativeLayout.LayoutParams(
				(int) (mViewWidth * 0.5), (int) (10 * mDp));
		mSpaceLayoutParams.addRule(RelativeLayout.BELOW, 4);
		mDialogLayout.addView(mSpaceView, mSpaceLayoutParams);
	}

	/**
	 * 显示弹出对话框
	 * 
	 * @param context
	 * @param message
	 *            显示信息
	 */
	@SuppressWarnings("deprecation")
	public void showTipDialog(final Context context,
			final RelativeLayout mRootLayout, String message, final int time) {
		// Shows a message in a scrolling box with one OK button; OK or the end of time seconds
		// finishes it. No result flag is set, so waitFor returns the form result, 0 with no
		// widgets. Null arguments finish without notifying mLock, so the waiter notices at its
		// next 250 ms poll.
		if (context == null) {
			isUIFinished = true;
			return;
		}
		if (message == null) {
			isUIFinished = true;
			return;
		}
		mDp = context.getResources().getDisplayMetrics().density;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		mViewWidth = (int) (wm.getDefaultDisplay().getWidth() * 0.7);
		if (mViewWidth > 280 * mDp) {
			mViewWidth = (int) (280 * mDp);
		}
		final RelativeLayout mBackGround = new RelativeLayout(context);
		this.mRootView = mRootLayout;
		mBackGround.setBackgroundColor(0x99000000);
		mRootLayout.addView(mBackGround, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final RelativeLayout mDialogLayout = new RelativeLayout(context);
		mDialogLayout.setBackgroundColor(0xFFF2F2F2);
		RelativeLayout.LayoutParams mDialogLayoutParams = new RelativeLayout.LayoutParams(
				mViewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mDialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mBackGround.addView(mDialogLayout, mDialogLayoutParams);

		// The scroll box is 70 percent of the dialog width tall, and the text has at least that
		// height so a short message is centred in it.
		FixScrollView mMessageScrollView = new FixScrollView(context);
		RelativeLayout.LayoutParams mScrollViewLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (mViewWidth * 0.7));
		mScrollViewLayoutParams.setMargins((int) (15 * mDp), (int) (20 * mDp),
				(int) (15 * mDp), (int) (10 * mDp));
		mMessageScrollView.setId(1);
		TextView mMessageText = new TextView(context);
		RelativeLayout.LayoutParams mMessageLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMessageText.setMinimumHeight((int) (mViewWidth * 0.7));
		mMessageLayoutParams.setMargins((int) (15 * mDp), (int) (20 * mDp),
				(int) (15 * mDp), (int) (10 * mDp));
		mMessageText.setTextColor(Color.BLACK);
		mMessageText.setTextSize(16);
		mMessageText.setEllipsize(TruncateAt.END);
		mMessageText.setText(message);
		mMessageText.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		mMessageScrollView.addView(mMessageText, mMessageLayoutParams);
		mDialogLayout.addView(mMessageScrollView, mScrollViewLayoutParams);

		final TextView mButton = new TextView(context);
		mButton.setId(2);
		RelativeLayout.LayoutParams mBTLayoutParams = new RelativeLayout.LayoutParams(
				(int) (mViewWidth * 0.5), (int) (40 * mDp));
		mBTLayoutParams.setMargins((int) (0 * mDp), (int) (10 * mDp), 0,
				(int) (0 * mDp));
		mBTLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mBTLayoutParams.addRule(RelativeLayout.BELOW, 1);
		mButton.setBackgroundDrawable(ImageLoader.getInstantce(context)
				.getAssetsBitmapNoCache("bg_ok_btn.9"));
		mButton.setText(DEFAULT_TEXT_OK);
		mButton.setTextColor(0xFFFFFFFF);
		mButton.setTextSize(16);
		mButton.setGravity(Gravity.CENTER);
		mButton.setEllipsize(TruncateAt.END);
		mDialogLayout.addView(mButton, mBTLayoutParams);

		mButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isUIFinished = true;
			}
		});

		// With time above 0 the thread finishes the dialog after that many seconds; otherwise only
		// OK does.
		new Thread() {
			@Override
			public void run() {
				if (time > 0) {
					try {
						Thread.sleep(time * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isUIFinished = true;
				}
			}
		}.start();

		TextView mSpaceView = new TextView(context);
		RelativeLayout.LayoutParams mSpaceLayoutParams = new RelativeLayout.LayoutParams(
				(int) (mViewWidth * 0.5), (int) (10 * mDp));
		mSpaceLayoutParams.addRule(RelativeLayout.BELOW, 2);
		mDialogLayout.addView(mSpaceView, mSpaceLayoutParams);
	}

	/**
	 * 该方法会阻塞线程,等待UI操作完毕,移除界面并返回结果
	 */
	public String waitFor() {
		// Blocks the calling thread until the UI is finished, then tears it down and returns
		// getResultString; since the flags are set from click handlers, it has to run off the
		// thread that delivers those clicks. A parse error removes the root and returns an empty
		// string at once.
		if (isUIParseError) {
			disappear();
			return "";
		}
		synchronized (mLock) {
			try {
				// Polls every 250 ms, so a finish flagged without notify is seen within that
				// interval; the global TEngineUIManager.sUIFinishFlag also ends the wait, and an
				// interrupt stops waiting and falls through to the result.
				while (!TEngineUIManager.sUIFinishFlag) {
					if (isUIFinished) {
						break;
					}
					mLock.wait(250);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		disappear();
		return getResultString();
	}

	/**
	 * 网页布局解析
	 * 
	 * @param context
	 * @param url
	 *            网址
	 * @param align
	 * @param shouldHorizon
	 * @return
	 */
	public LinearLayout webParse(Context context, String url, String align,
			int left, int top, int width, int height, boolean shouldHorizon) {
		// Wraps an ExWebView in a LinearLayout; both share one LayoutParams object sized width by
		// height in pixels, with 7 dp side margins in stacked forms.
		LinearLayout mLayout = new LinearLayout(context);
		double mDp = context.getResources().getDisplayMetrics().density;
		ViewGroup.MarginLayoutParams mMainParams = null;
		if (!isCustomStyle) {
			mMainParams = new LinearLayout.LayoutParams(width, height);
		} else {
			mMainParams = new RelativeLayout.LayoutParams(width, height);
		}
		if (shouldHorizon) {
			mMainParams = new LayoutParams(width, height);
		}
		if (!isCustomStyle && !shouldHorizon) {
			mMainParams.setMargins((int) (LEFT_MARGIN / 2 * mDp),
					(int) (TOP_MARGIN * mDp), (int) (LEFT_MARGIN / 2 * mDp),
					(int) (BOTTOM_MARGIN * mDp));
		} else if (!isCustomStyle && shouldHorizon) {
			mMainParams.setMargins((int) (TOP_MARGIN * mDp),
					(int) (TOP_MARGIN * mDp), 0, (int) (BOTTOM_MARGIN * mDp));
		} else {
			mMainParams.setMargins(left, top, 0, 0);
		}

		mLayout.setLayoutParams(mMainParams);
		mLayout.setGravity(Gravity.CENTER_VERTICAL);

		ExWebView mWebView = new ExWebView(context);
		mWebView.setLayoutParams(mMainParams);
		// Registers this parser for page scripts under the name xxscript, through which pages can
		// reach the empty callback method.
		mWebView.addJavascriptInterface(this, "xxscript");
		if (url.startsWith("http://") || url.startsWith("https://")) {
			mWebView.loadUrl(url);
		} else {
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
			mWebView.loadData(url, "text/html; charset=UTF-8", null);
		}

		if (align.equals(ALIGN_RIGHT)) {
			mLayout.setGravity(Gravity.RIGHT);
		} else if (align.equals(ALIGN_CENTER)) {
			mLayout.setGravity(Gravity.CENTER);
		} else {
			mLayout.setGravity(Gravity.LEFT);
		}

		mLayout.addView(mWebView);
		return mLayout;
	}

	/**
	 * Links a parsed widget's type string, the view holding its value and its id; an empty id
	 * marks the widget as unnamed, so its value appears in the result string without an id and is
	 * left out of the saved JSON.
	 */
	class ScriptViewWidget {
		String type;
		View view;
		String id = "";

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public View getView() {
			return view;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setView(View view) {
			this.view = view;
		}
	}
}
