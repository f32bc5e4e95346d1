/*
 * Draws a two-state switch as a rounded track with a rounded knob, which the user toggles by
 * tapping or dragging. onLayout derives the track rectangle, the knob extent (half the view width)
 * and a quarter-width threshold from the view size, and switchSlideBarPosition places the knob
 * from mSwitch. onTouchEvent moves the knob during a drag. On release it either toggles or snaps
 * to the nearer side through repaintSlideBarRect, which runs SlideBarAnimation. When the animation
 * ends, it commits the state through setSwitch and posts the listener callback; touches are
 * ignored while mAnimating is set.
 */
package com.brinofen.langyi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.brinofen.langyi.utils.LogUtil;
import com.brinofen.rtmx.R;

/**
 * 自定义开关控件，直接继承View
 * 技术要点：1.背景和开关点都是自绘的圆角矩形；
 * 2.滑动动画；
 *
 */
public class CCPSwitchBtn extends View {

    /**
     * Shared by every fill in onDraw; color and alpha are set again before each of the three
     * draws.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Knob rectangle. During drags and animation its left edge is the value that changes, and
     * requestSlideBarRect recomputes right from it.
     */
    private RectF mSlideBarRectF = new RectF();
    /**
     * Track rectangle spanning the full width, vertically centred when the view is taller than
     * CheckBoxMaxHeight.
     */
    private RectF mSlipRect = new RectF();

    /**
     * Pointer position of the previous DOWN/MOVE, so each drag step adds only the delta since that
     * event, not the total distance from the down point.
     */
    private float mTouchX;
    private float mTouchY;

    private int scaledTouchSlop;
    /**
     * Time of the last ACTION_DOWN, used on release to tell a tap from a hold; zeroed when an
     * animation ends.
     */
    private long mTouchTime;
    private int maxWidth;
    private int maxHeight;
    /**
     * Set to a quarter of the view width, e.g. 25 for a 100 px wide view.
     */
    private int mSlideColorChangeWidth;// 滑动结束时判断开关状态的临界位置
    /**
     * Also the upper clamp for the knob's left edge, so with padding p the knob is mSlideBarWidth
     * - p wide.
     */
    private int mSlideBarWidth; // 开关处于on的时候的位置
    private int mSlideBarRadius;// 开关点的半径
    private int mSlideBarMaxHeight;// 开关的最大高度
    private int mSlideBarColor;// 开关点颜色
    private int mSwitchOnColor;
    private int mSwitchOffColor;
    private float mRadius;
    /**
     * Inset of the knob from the track on left, right, top and bottom.
     */
    private int mLeftPadding;
    private boolean mSwitch;// 是否打开
    /**
     * While true, onTouchEvent consumes and ignores every event.
     */
    private boolean mAnimating = false;// 动画中
    private boolean mSliding = false;// 滑动中
    /**
     * Posted rather than run directly, so the listener runs on a later message-loop turn and reads
     * mSwitch as it is at that time.
     */
    private final Runnable OnSwitchChangeRunnable = new Runnable() {

        @Override
        public void run() {
            if (mSwitchChangeListener != null) {
                mSwitchChangeListener.onSwitchChanged(mSwitch);
            }
        }
    };

    /**
     * 开关变化后用的监听器
     *
     */
    public interface OnSwitchChangeListener {
        void onSwitchChanged(boolean checked);
    }

    private SlideBarAnimation mSlideBarAnimation;// 开关的动画
    private OnSwitchChangeListener mSwitchChangeListener;
    /**
     * Duration scales with the distance left to travel, e.g. 25 px of a 50 px width gives 40 ms.
     */
    private int mSpeed = 80;// 开关点滑过整个滑动宽度所用的时间(ms)
    /**
     * A touch released (not cancelled) within this many ms counts as a tap and toggles the switch,
     * whether or not the finger slid.
     */
    private int mMaxTapDuration = 300;

    public CCPSwitchBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CCPSwitchBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCPSwitchBtn(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化一些比较重要的参数
     */
    private void init() {
        // Created once and reused; repaintSlideBarRect resets it before each start.
        mSlideBarAnimation = new SlideBarAnimation(this);
        mLeftPadding = getResources().getDimensionPixelSize(R.dimen.OneDPPadding);
        mRadius = getResources().getDimensionPixelSize(R.dimen.SmallerPadding);
        mSlideBarRadius = getResources().getDimensionPixelSize(R.dimen.SmallestPadding);
        mSlideBarColor = getResources().getColor(R.color.white);
        mSwitchOffColor = getResources().getColor(R.color.switch_btn_off_color);
        mSwitchOnColor = getResources().getColor(R.color.switch_btn_on_color);
        scaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // mSwitch starts false, so the initial description is the unchecked one.
        setContentDescription(false);
    }

    /**
     * 根据开关的状态来确定开关的位置
     */
    private void switchSlideBarPosition() {
        // Example: view height 60, track height 40, padding 2 gives knob top (60-40)/2+2 = 12 and
        // bottom 12+40-4 = 48, inside the track's 10..50.
        if (mSlideBarMaxHeight < maxHeight) {
            mSlideBarRectF.top = (maxHeight - mSlideBarMaxHeight) / 2 + mLeftPadding;
            mSlideBarRectF.bottom = (mSlideBarRectF.top + mSlideBarMaxHeight) - mLeftPadding * 2;
        } else {
            mSlideBarRectF.top = mLeftPadding;
            mSlideBarRectF.bottom = maxHeight - mLeftPadding;
        }

        // On puts the knob from mSlideBarWidth to the right inset; off puts it from the left inset
        // to mSlideBarWidth. Before the first layout these fields are all 0.
        if (mSwitch) {
            mSlideBarRectF.left = mSlideBarWidth;
            mSlideBarRectF.right = maxWidth - mLeftPadding;
        } else {
            mSlideBarRectF.left = mLeftPadding;
            mSlideBarRectF.right = mSlideBarWidth;
        }
    }

    /*
     * 绘制背景（关闭色上叠加按开关点位置变化透明度的打开色）和开关点
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = mPaint;
        paint.setColor(mSwitchOffColor);
        paint.setAlpha(255);
        // Off color is drawn fully opaque first, so the on color drawn over it blends by its
        // alpha.
        canvas.drawRoundRect(mSlipRect, mRadius, mRadius, paint);

        paint.setColor(mSwitchOnColor);
        // Alpha follows the knob's left edge, e.g. half width 50 and padding 2: left 2 gives
        // 255*2/48 = 10, left 50 gives 265, clamped to 255.
        paint.setAlpha(Math.min(255, (int) (255F * mSlideBarRectF.left / (mSlideBarWidth - mLeftPadding))));
        canvas.drawRoundRect(mSlipRect, mRadius, mRadius, paint);

        paint.setColor(mSlideBarColor);
        canvas.drawRoundRect(mSlideBarRectF, mSlideBarRadius, mSlideBarRadius, paint);
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onDraw mSlideBarRectF =" + mSlideBarRectF.left + " "
                + mSlideBarRectF.right + " ,mSlideBarRadius =" + mSlideBarRadius);
    }

    /*
     * 根据控件大小计算背景区域和开关点的位置
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maxWidth = right - left;
        maxHeight = bottom - top;
        // Example: a 100 px wide view gives a knob edge at 50 and a threshold of 25.
        mSlideBarWidth = maxWidth / 2;
        mSlideColorChangeWidth = mSlideBarWidth / 2;
        mSlideBarMaxHeight = getResources().getDimensionPixelSize(R.dimen.CheckBoxMaxHeight);
        if (mSlideBarMaxHeight < maxHeight) {
            mSlipRect.top = (maxHeight - mSlideBarMaxHeight) / 2;
            mSlipRect.bottom = mSlipRect.top + mSlideBarMaxHeight;
        } else {
            mSlipRect.top = 0;
            mSlipRect.bottom = maxHeight;
        }

        mSlipRect.left = 0;
        mSlipRect.right = maxWidth;

        // Re-places the knob from mSwitch after every layout, discarding any drag position.
        switchSlideBarPosition();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mSwitchOffColor);
    }

    /**
     * 获取当前按键开关状态
     * @return
     */
    public boolean getSwitch() {
        return mSwitch;
    }

    /**
     * 设置开关状态
     * @param status
     */
    public void setSwitch(boolean status) {
        // Only a change of state does anything. It cancels any running animation and re-enables
        // touches, but does not notify the listener.
        if (mSwitch != status) {
            clearAnimation();
            mSwitch = status;
            switchSlideBarPosition();
            mAnimating = false;
            setContentDescription(status);
            invalidate();
        }
    }
    
    private void setContentDescription(boolean status){
    	setContentDescription(status?getContext().getString(R.string.common_switch_check_desc):getContext().getString(R.string.common_switch_un_check_desc));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAnimating) {
            return true;
        }

        /**
         * 滑动开关状态，属于自绘
         */
        switch (event.getAction()) {
        // DOWN falls through into the MOVE branch with mSliding false and dx 0, which can never
        // start a slide, so it only records the start point.
        case MotionEvent.ACTION_DOWN:
            clearAnimation();
            mTouchX = event.getX();
            mTouchY = event.getY();
            mTouchTime = SystemClock.elapsedRealtime();
            mSliding = false;
        case MotionEvent.ACTION_MOVE:
            if (mSliding) {
                disallowInterceptTouchEvent(true);
                // Delta since the previous event, because mTouchX is updated at the end of every
                // DOWN/MOVE.
                float slidelength = event.getX() - mTouchX;
                mSlideBarRectF.left += slidelength;
                requestSlideBarRect();
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "MotionEvent.ACTION_MOVE = " + mSlideBarRectF.left);
            } else {
                float dx = event.getX() - mTouchX;
                float dy = event.getY() - mTouchY;
                // Sliding starts when |dx| reaches a tenth of the system touch slop (a slop of 24
                // px gives 2.4 px) and |dx/dy| is at least 3. A zero dy counts as 1 to keep the
                // ratio finite.
                boolean isMove = Math.abs(dx) >= scaledTouchSlop / 10.0F;
                if (isMove) {
                    if (dy == 0) {
                        dy = 1;
                    }
                    isMove = Math.abs(dx / dy) >= 3;
                }

                if (isMove) {
                    mSliding = true;
                    // Stops a scrolling parent from taking over the gesture once a horizontal drag
                    // is detected.
                    disallowInterceptTouchEvent(true);
                }
                LogUtil.v(LogUtil.getLogUtilsTag(getClass()), " dx= " + dx + " , dy=" + dy);
            }
            mTouchX = event.getX();
            mTouchY = event.getY();
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Measured from the last DOWN, so time spent sliding counts toward the tap limit.
            long duration = SystemClock.elapsedRealtime() - mTouchTime;
            // A short touch toggles from wherever the knob is; a cancelled one does not. A longer
            // or cancelled one settles only if it became a slide; otherwise the knob stays put.
            if (duration < mMaxTapDuration && event.getAction() == MotionEvent.ACTION_UP) {
                LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "mTouchTime " + (SystemClock.elapsedRealtime() - mTouchTime));
                // Animates toward the opposite of the current state from wherever the knob is now.
                repaintSlideBarRect(!mSwitch);
            } else if (mSliding) {
                // Settles by position through dispatchSlideOver.
                dispatchSlideOver();
            }

            mSliding = false;
            // Parent interception is re-enabled after every release or cancel.
            disallowInterceptTouchEvent(false);
            break;
        }
        // After UP/CANCEL mSliding is false, so any further redraws come from the animation.
        if (mSliding) {
            invalidate();
        }
        // Always consumes the event so this view receives the rest of the gesture.
        return true;
    }

    /**
     * Clamps the knob's left edge to [mLeftPadding, mSlideBarWidth] and keeps its width fixed: a
     * 100 px view with padding 2 gives left 2..50 and right 50..98.
     */
    private void requestSlideBarRect() {
        if (mSlideBarRectF.left < mLeftPadding) {
            mSlideBarRectF.left = mLeftPadding;
        }

        if (mSlideBarRectF.left > mSlideBarWidth) {
            mSlideBarRectF.left = mSlideBarWidth;
        }

        mSlideBarRectF.right = mSlideBarRectF.left + mSlideBarWidth - mLeftPadding;
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "requestSlideBarRect mSlideBarRectF.right = "
                + mSlideBarRectF.right);
    }

    private void disallowInterceptTouchEvent(boolean disallow) {
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void dispatchSlideOver() {
        boolean switchResult = false;
        // Strictly greater goes on. With a threshold of 25, left 26 snaps on and left 25 snaps
        // off.
        if (mSlideBarRectF.left > mSlideColorChangeWidth) {
            switchResult = true;
            repaintSlideBarRect(switchResult);
        } else {
            switchResult = false;
            repaintSlideBarRect(switchResult);
            LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "dispatchSlideOver switch " + switchResult);
        }
    }

    /**
     * 刷新开关点动画
     * @param toOn true:滑向打开 false:滑向关闭
     */
    private void repaintSlideBarRect(boolean toOn) {
        // Set before the animation starts, so touches are blocked from this point on.
        mAnimating = true;
        mSlideBarAnimation.reset();
        if (toOn) {
            // Distance toward on is mSlideBarWidth - left. Toward off it is left itself, and
            // requestSlideBarRect clamps the end position at mLeftPadding.
            mSlideBarAnimation.mAvailableSpace = (long) mSlideBarWidth - (long) mSlideBarRectF.left;
            mSlideBarAnimation.direction = 1;
        } else {
            mSlideBarAnimation.mAvailableSpace = (long) mSlideBarRectF.left;
            mSlideBarAnimation.direction = 0;
        }
        LogUtil.v(LogUtil.getLogUtilsTag(getClass()), "mSlideBarAnimation.direction = " + mSlideBarAnimation.direction
                + " ,mAvailableSpace=" + mSlideBarAnimation.mAvailableSpace);
        mSlideBarAnimation.mStartLeft = mSlideBarRectF.left;
        // Integer arithmetic in long: width 50, left 2 toward on gives 80*48/50 = 76 ms. A
        // distance of 0 gives a duration of 0.
        mSlideBarAnimation.setDuration(mSpeed * mSlideBarAnimation.mAvailableSpace / mSlideBarWidth);
        startAnimation(mSlideBarAnimation);
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener l) {
        mSwitchChangeListener = l;
    }

    /**
     * Moves the knob's left edge from mStartLeft by mAvailableSpace times the interpolated time,
     * in the direction given by direction.
     */
    public final class SlideBarAnimation extends Animation {

        /**
         * The outer class writes these package-private fields before each start.
         */
        CCPSwitchBtn view;
        int direction = 0;// 0:to left 1:to right
        float mStartLeft = 0f;
        long mAvailableSpace = 0;

        /**
         * 开关点的滑动动画
         * @param view
         */
        public SlideBarAnimation(CCPSwitchBtn view) {
            this.view = view;
            setInterpolator(new AccelerateDecelerateInterpolator());
            setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation paramAnimation) {
                }

                @Override
                public void onAnimationRepeat(Animation paramAnimation) {
                }

                @Override
                public void onAnimationEnd(Animation paramAnimation) {
                    // Clears mAnimating, commits the final state, zeroes mTouchTime, then posts
                    // the listener. The listener is posted after every animation, including a snap
                    // back to the unchanged state.
                    mAnimating = false;
                    setSwitch(direction == 0 ? false : true);
                    mTouchTime = 0;
                    SlideBarAnimation.this.view.post(OnSwitchChangeRunnable);// 通知开关发生变化
                }
            });
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {

            if (direction == 0) {
                // Each frame recomputes the left edge from the start point rather than adding to
                // it, so skipped frames do not accumulate error.
                view.mSlideBarRectF.left = mStartLeft - mAvailableSpace * interpolatedTime;
            } else {
                view.mSlideBarRectF.left = mStartLeft + mAvailableSpace * interpolatedTime;
            }
            // Clamps the new left edge and recomputes right before the redraw.
            requestSlideBarRect();
            view.mSliding = false;
            view.invalidate();
        }
    }

}
