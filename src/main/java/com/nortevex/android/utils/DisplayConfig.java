package com.nortevex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @Description: 设置很多不同分辨率的显示屏
 */
public class DisplayConfig {
	private Context						mContext;
	private Activity					mActivity;
	/**
	 * One shared instance: whichever onCreate runs first fixes the context or activity, and later
	 * calls get that same object, except that an Activity call replaces one made without an Activity.
	 */
	private static DisplayConfig		instance;

	/**
	 * 构造函数
	 * @param context
	 *            上下文
	 */
	private DisplayConfig(Context context) {
		mContext = context;
	}

	/**
	 * 构造函数
	 * @param activity
	 *            Activity
	 */
	private DisplayConfig(Activity activity) {
		mActivity = activity;
	}

	/**
	 * An instance made here has no Activity, so getDm and every method that uses it throw
	 * NullPointerException until a later onCreate(Activity) replaces it.
	 */
	public static DisplayConfig onCreate(Context context) {
		if (instance == null) {
			instance = new DisplayConfig(context);
		}
		return instance;
	}

	/**
	 * Ignores the activity if an instance with an Activity already exists, so the first Activity
	 * stays referenced for the life of the process.
	 */
	public static DisplayConfig onCreate(Activity activity) {
		if (instance == null || instance.mActivity == null) {
			instance = new DisplayConfig(activity);
		}
		return instance;
	}

	public int getDisplayW() {
		return getDm().widthPixels;
	}

	public int getDisplayH() {
		return getDm().heightPixels;
	}

	/**
	 * @Description: 宽度的设置
	 * @param view 控件
	 * @param n 几分之一
	 */
	public void setWidth(View view, double n) {
		LinearLayout.LayoutParams para;
		// LayoutParams are always LinearLayout ones, so the view's parent should be a
		// LinearLayout; n = 0 gives Integer.MAX_VALUE as the width.
		para = new LinearLayout.LayoutParams((int) (getDm().widthPixels / n), LinearLayout.LayoutParams.FILL_PARENT);
		view.setLayoutParams(para);
	}

	/**
	 * @Description: 高度的设置
	 * @param view 控件
	 * @param n 几分之一
	 */
	public void setHeight(View view, double n) {
		LinearLayout.LayoutParams para;
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (getDm().heightPixels / n));
		view.setLayoutParams(para);
	}

	/**
	 * @Description: 获得屏幕显示参数
	 * @return
	 */
	private DisplayMetrics getDm() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Walks the tree recursively; buttons get 2 units more than plain text views.
	 */
	public static void setViewSize(ViewGroup v, int w, int h) {
		int textSize = setFontSize(w, h);
		int count = v.getChildCount();
		View view;
		for (int i = 0; i < count; i++) {
			view = v.getChildAt(i);
			if (view instanceof ViewGroup)
				setViewSize((ViewGroup) view, w, h);
			else if (view instanceof Button) {
				((Button) view).setTextSize(textSize + 2);
			} else if (view instanceof TextView) {
				((TextView) view).setTextSize(textSize);
			}
		}
	}

	public static void setViewSize(ViewGroup v, int w, int h, int id) {
		int textSize = setFontSize(w, h);
		int count = v.getChildCount();
		View view;
		for (int i = 0; i < count; i++) {
			view = v.getChildAt(i);
			// The recursion passes the id on, so a matching text view is found at any depth.
			if (view instanceof ViewGroup)
				setViewSize((ViewGroup) view, w, h, id);
			else if (view instanceof Button) {
				((Button) view).setTextSize(textSize + 2);
			} else if (view instanceof TextView) {
				if (view.getId() == id)
					((TextView) view).setTextSize(textSize + 4);
				else
					((TextView) view).setTextSize(textSize);
			}
		}
	}

	/**
	 * Paints a rounded-rect mask with 12 px corners, then draws the source with SRC_IN so that
	 * only pixels inside the mask are kept. The mask colour matters only for its alpha.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static int dip2px(Context mContext, float dpValue) {
		/* dp到px的转换 */
		final float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values: 10 dp at density 1.5 gives 15.5
		// and so 15 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context mContext, float pxValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static int dp2pxRound(Context mContext, int dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
		return Math.round(px);
	}

	/**
	 * @Description: 文字字体大小
	 */
	public static int setFontSize(int w, int h) {
		int baseW = 320;
		int w_h = w;
		if (w <= h)
			w_h = h;
		int fontSize = (int) ((w_h * 5f) / baseW);
		if (fontSize < 15)
			fontSize = 15;

		return fontSize;
	}
}
