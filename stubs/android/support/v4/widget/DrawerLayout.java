/* Stand-in for the Android support library (not served here): the members this app calls, over the framework. */
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** First child: the content; second child: the drawer, which slides in from the left edge. */
public class DrawerLayout extends FrameLayout {

    /**
     * Only one drawer is supported, the second child, sliding from the left, and every gravity
     * argument is ignored; the support library instead looks the drawer up by gravity and throws
     * when none matches.
     */
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private DrawerListener listener;
    private int lockMode;
    private int scrimColor = 0x99000000;
    private float offset;
    private boolean open;
    private float downX = -1;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        /** 0 idle, 1 dragging, 2 settling */
        void onDrawerStateChanged(int newState);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void setScrimColor(int color) {
        scrimColor = color;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public void openDrawer(int gravity) {
        settle(1);
    }

    public void closeDrawers() {
        settle(0);
    }

    public boolean isDrawerOpen(int gravity) {
        return open;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        slideTo(offset);
    }

    private void slideTo(float value) {
        View drawer = getChildAt(1);
        offset = Math.max(0, Math.min(1, value));
        drawer.setTranslationX(-drawer.getWidth() * (1 - offset));
        drawer.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        invalidate();
        if (listener != null && offset > 0) {
            listener.onDrawerSlide(drawer, offset);
        }
    }

    private void settle(final float target) {
        state(2);
        ValueAnimator animator = ValueAnimator.ofFloat(offset, target).setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                state(0);
                if (listener != null && open != (target == 1)) {
                    if (target == 1) {
                        listener.onDrawerOpened(getChildAt(1));
                    } else {
                        listener.onDrawerClosed(getChildAt(1));
                    }
                }
                open = target == 1;
            }
        });
        animator.start();
    }

    private void state(int newState) {
        if (listener != null) {
            listener.onDrawerStateChanged(newState);
        }
    }

    /** A tap beside the open drawer closes it; when unlocked, a drag from the left edge opens it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = !open && lockMode == LOCK_MODE_UNLOCKED && ev.getX() < 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
            if (open && ev.getX() > getChildAt(1).getWidth()) {
                closeDrawers();
                return true;
            }
        }
        return ev.getAction() == MotionEvent.ACTION_MOVE && downX >= 0 && ev.getX() - downX > 10;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (downX < 0) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // State 1 is reported again on every move event, and settle reports state 2 each time
            // it starts, while the support library calls onDrawerStateChanged only when the state
            // actually changes.
            state(1);
            slideTo((ev.getX() - downX) / getChildAt(1).getWidth());
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            downX = -1;
            settle(offset > 0.5f ? 1 : 0);
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getChildAt(0) && offset > 0) {
            canvas.drawColor((int) ((scrimColor >>> 24) * offset) << 24 | scrimColor & 0xFFFFFF);
        }
        return result;
    }
}
