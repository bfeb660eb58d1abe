/*
 * Turns each touch gesture into one of four swipe directions and calls a matching hook when the
 * finger lifts. The down event records the start point and clears the direction. Each move
 * re-classifies the gesture against that start point, and the up event acts on whatever direction
 * was last recorded. Subclasses override the four protected hooks, which here only log.
 */
package evsalor.zone.beta;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class SlidableActivity extends Activity{

    protected static final String TAG = "SlidableActivity";
    /** 用于判断滑动方向的起始点X */
    private float mTouchStartPointX;
    /** 用于判断滑动方向的起始点Y */
    private float mTouchStartPointY;
    /** 默认动作类型 */
    private static final int ACTION_TYPE_DEFAULT = 0;
    /** 向上滑动动作类型 */
    private static final int ACTION_TYPE_UP = 1;
    /** 向右滑动动作类型 */
    private static final int ACTION_TYPE_RIGHT = 2;
    /** 向下滑动动作类型 */
    private static final int ACTION_TYPE_DOWN = 3;
    /** 向左滑动动作类型 */
    private static final int ACTION_TYPE_LEFT = 4;
    /** 动作类型，默认为0 */
    private int mActionType = ACTION_TYPE_DEFAULT;
    /** 滑动距离超过这么多后判断为有效滑动 */
    private static final int SLIDE_RANGE = 100;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates are truncated to int here, while the start point below keeps the
        // float value from the same getters.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: // 手势按下
            mTouchStartPointX = event.getRawX();
            mTouchStartPointY = event.getRawY();
            // Resetting here means a plain tap with no qualifying move fires no hook on release.
            mActionType = ACTION_TYPE_DEFAULT;
            break;
        case MotionEvent.ACTION_MOVE: // 手势移动
            // Horizontal tests run first, so a diagonal move of 150 left and 150 up counts as
            // left. The comparison is strict, so a move of exactly 100 px sets nothing. With no
            // reset branch, a move 120 px right that drifts back to 50 px still stays RIGHT.
            if (mTouchStartPointX - x > SLIDE_RANGE) {
                mActionType = ACTION_TYPE_LEFT;
            } else if (x - mTouchStartPointX > SLIDE_RANGE) {
                mActionType = ACTION_TYPE_RIGHT;
            } else if (mTouchStartPointY - y > SLIDE_RANGE) {
            	mActionType = ACTION_TYPE_UP;
            } else if (y - mTouchStartPointY > SLIDE_RANGE) {
            	mActionType = ACTION_TYPE_DOWN;
            } 
            break;
        case MotionEvent.ACTION_UP: //手势抬起
            // The default type matches no branch, so nothing is called.
            if (mActionType == ACTION_TYPE_UP) {
                slideUp();
            } else if (mActionType == ACTION_TYPE_RIGHT) {
                slideToRight();
            } else if (mActionType == ACTION_TYPE_DOWN) {
            	slideDown();
            } else if (mActionType == ACTION_TYPE_LEFT) {
                slideToLeft();
            }
            break;

        default:
            break;
        }
        // 返回 true 表示该事件已被处理
        return true;
    }
    
    /**
     * Default hooks only log; subclasses override them to react to a completed swipe.
     */
    protected void slideToLeft() {
        Log.d(TAG, "slideToLeft() was called.");
    }

    protected void slideToRight() {
        Log.d(TAG, "slideToRight() was called.");
    }

    protected void slideUp() {
        Log.d(TAG, "slideUp() was called.");
    }
    
    protected void slideDown() {
        Log.d(TAG, "slideDown() was called.");
    }
}
