/*
 * A two-state slide switch drawn from one background bitmap per state plus a knob bitmap scaled to
 * the view's height. onTouch records the finger position and the sliding flag. onDraw places the
 * knob from those fields, or from the stored state when the finger is not sliding. When the finger
 * lifts, the state is set by which half of the view it left, and the result goes to the listener.
 * setChecked changes the state from code without a callback.
 */
package com.caldanor.watchtv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caldanor.watchtv.R;

public class WiperSwitch extends View implements View.OnTouchListener {
	private boolean onSlip = false;
	private float downX, nowX;
	private boolean nowStatus = false;
	private Bitmap bg_on, bg_off, slipper_btn;
	private OnChangedListener listener;

	public WiperSwitch(Context context) {
		super(context);
		init();
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(),
				R.drawable.wiper_on_btn);
		bg_off = BitmapFactory.decodeResource(getResources(),
				R.drawable.wiper_off_btn);
		slipper_btn = BitmapFactory.decodeResource(getResources(),
				R.drawable.wiper_dot_off);
		setOnTouchListener(this);
	}

	/**
	 * Scales the whole bitmap into the w by h box whose top-left corner is x, y.
	 */
	public static void drawImage(Canvas canvas, Bitmap blt, int x, int y,
			int w, int h, int bx, int by) {
		Rect src = new Rect();// 图片
		Rect dst = new Rect();// 屏幕位置及尺寸

		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h;

		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;

		canvas.drawBitmap(blt, null, dst, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The knob keeps its bitmap's aspect ratio at full view height: a bitmap 60 wide and 30
		// high, in a view 40 high, is drawn 80 wide.
		int width = getHeight() * slipper_btn.getWidth()
				/ slipper_btn.getHeight();
		try {
			if (!nowStatus) { // 关闭状态
				drawImage(canvas, bg_off, 0, 0, getWidth(), getHeight(), 0, 0); // 画出关闭时的背景
			} else {
				drawImage(canvas, bg_on, 0, 0, getWidth(), getHeight(), 0, 0); // 画出打开时的背景
			}

			float x = 0;
			if (onSlip) { // 是否是在滑动状态,
				// While dragging, the knob is centred under the finger.
				if (nowX >= getWidth())
					x = getWidth() - width / 2;
				else
					x = nowX - width / 2;
			} else {
				if (nowStatus) {// 根据当前的状态设置滑块的x坐标
					x = getWidth() - width;
				} else {
					x = 0;
				}
			}

			// Clamps the knob to 0..getWidth()-width. In a view 200 wide with a knob 80 wide, a
			// finger at 30 gives -10, which is drawn at 0.
			if (x < 0) { // 对滑块滑动进行异常处理，不能让滑块跑出边界
				x = 0;
			} else if (x > getWidth() - width) {
				x = getWidth() - width;
			}

			drawImage(canvas, slipper_btn, (int) x, 0, width, getHeight(), 0, 0);
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Redraws here because returning false skips the invalidate at the end.
			nowX = event.getX();
			invalidate();
			return false;
		case MotionEvent.ACTION_DOWN:
			if (event.getX() > getWidth() || event.getY() > getHeight()) {
				return false;
			}
			onSlip = true;
			downX = event.getX();
			nowX = downX;

			return true;
		case MotionEvent.ACTION_UP:
			onSlip = false;
			int width = getHeight() * slipper_btn.getWidth()
					/ slipper_btn.getHeight();
			// The new state depends only on where the finger lifts, not on where it went down, and
			// the knob bitmap is swapped to match.
			if (event.getX() >= (getWidth() / 2)) {
				slipper_btn = BitmapFactory.decodeResource(getResources(),
						R.drawable.wiper_dot_on);
				nowStatus = true;
				nowX = getWidth() - width;
			} else {
				slipper_btn = BitmapFactory.decodeResource(getResources(),
						R.drawable.wiper_dot_off);
				nowStatus = false;
				nowX = 0;
			}
			// The listener hears every lift, even when the state did not change.
			if (listener != null) {
				listener.OnChanged(this, nowStatus);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture keeps the previous state but still reports it.
			onSlip = false;
			if (listener != null) {
				listener.OnChanged(this, nowStatus);
			}
			break;
		default:
			break;
		}

		invalidate();
		return true;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	/**
	 * Neither calls the listener nor invalidates. onDraw ignores nowX when not sliding, so the new
	 * state shows on the next redraw.
	 */
	public void setChecked(boolean checked) {
		if (checked) {
			slipper_btn = BitmapFactory.decodeResource(getResources(),
					R.drawable.wiper_dot_on);
			nowX = getWidth();
		} else {
			slipper_btn = BitmapFactory.decodeResource(getResources(),
					R.drawable.wiper_dot_off);
			nowX = 0;
		}
		nowStatus = checked;
	}
}
