/*
 * Decides the direction of each gesture in dispatchTouchEvent. Moves that are horizontal or still
 * undecided keep normal dispatch to the children, while a vertical one is fed straight to
 * onTouchEvent. Each ACTION_DOWN clears the decision.
 */
package com.dranelor.tvgo.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * RecyclerView that handles a gesture itself once it is judged vertical, so children get one
 * ACTION_CANCEL and never see the rest of it.
 */
public class MyRecyclerView extends RecyclerView {
    /**
     * isdispach is true once the gesture is judged vertical; lastdispach holds its value from the
     * previous event and is used to spot the switch.
     */
    private boolean isdispach = false;
    private boolean lastdispach = false;
    private int mLastMotionX;
    private int mLastMotionY;
    private int mTouchSlop;
    private boolean intercepted = false;
    /**
     * Whether the direction is decided, and whether it was vertical.
     */
    private boolean iscomfirOrient = false;
    private boolean isY = false;

    public MyRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
    private void initView(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isdispach=false;
                iscomfirOrient=false;
                isY=false;
                mLastMotionY = (int) ev.getY();
                mLastMotionX=(int)ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (getChildCount() > 0) {
                    if (!iscomfirOrient) {
                        int deltaY = Math.abs((int) ev.getY() - mLastMotionY);
                        int deltaX = Math.abs((int) ev.getX() - mLastMotionX);
                        // The direction is fixed once, the first time either distance passes the
                        // slop, and vertical needs deltaY strictly above deltaX. Example with a
                        // slop of 16: deltaX 5 and deltaY 20 is vertical, while 20 and 20 is
                        // horizontal and stays so for the gesture.
                        if (Math.max(deltaY, deltaX) > mTouchSlop) {
                            if (deltaY > deltaX) {
                                isY = true;
                            }
                            iscomfirOrient=true;
                        }
                    }
                    if (iscomfirOrient&&isY) {
                        isdispach=true;
                    }
                }
                break;
            // Nothing resets here, so the ACTION_UP of a vertical gesture also goes to
            // onTouchEvent and ends the scroll there.
            case MotionEvent.ACTION_UP:
                break;
        }
        // On a change of mode, mLastMotionY is moved to the current point. Turning vertical cancels
        // the children's part of the gesture, so the one that got ACTION_DOWN doesn't stay pressed.
        if(isdispach!=lastdispach) {
            lastdispach=isdispach;
            mLastMotionY = (int) ev.getY();
            if(isdispach){
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        }
        // The event skips the children, and true is returned so the rest of the gesture keeps
        // arriving here.
        if(isdispach){
            onTouchEvent(ev);
        }
        return isdispach || super.dispatchTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // While the gesture is not vertical, the base class's intercept still runs for its own
        // tracking, but its answer is ignored.
        if (!isdispach) {
            super.onInterceptTouchEvent(e);
        }
        return isdispach;
    }
}
