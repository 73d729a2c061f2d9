package ru.pelrano.NikaMonitoring.appview.menu;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;

/**
 * This is super class  which implements sliding_menu menu
 */
public class SlidingLayoutV2 extends LinearLayout {

    private static final int SLIDING_DURATION = 500;
    // query the menu at this interval when animating
    private static final int QUERY_INTERVAL   = 16; // = 60fps
    // the children views of this layout
    private View menu;
    private View menuVehicle;
    private View content;
    // the measured/calculated width of this layout
    int slidingLayoutWidth;
    /**
     * Declared but never assigned here, so both stay 0 in this class.
     */
    private static int menuRightMargin;
    private static int menuLeftMargin;
    // menu state vars
    private MenuState currentMenuState   = MenuState.HIDDEN;
    private MenuState currentVehicleMenuState = MenuState.HIDDEN;
    // the following are used for the animation API, for example when the
    // menu is opened or closed
    private volatile Scroller menuScroller = new Scroller(getContext(), new SimpleInInterpolator());
    // handles call back to the UI/main thread to move the menu
    private Runnable menuRunnable = new MenuRunnable();
    // last x offset reported by the scroller
    private int                 contentXOffset;
    // handles call back to the UI/main thread to move the vehicle menu
    private Runnable menuRunnableRight = new MenuRunnableRight();
    // handler used for animation
    private Handler             menuHandler   = new Handler();

    float last_x_touch      = 0;
    float last_y_touch      = 0;
    float current_x_touch   = 0;
    float current_y_touch   = 0;

    /**
     * Constructor (used by layout engine)
     *
     * @param context -- the context we're working in
     * @param attrs -- the attributes of our XML tag
     */
    public SlidingLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context -- the application environment
     */

    public SlidingLayoutV2(Context context) {
        super(context);
    }

    /**
     * This is called when it's our turn to get sized
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // have our parent do the original measurement work
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get our width for later reference
        slidingLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * This is called when the view is attached; it picks up the child views
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // retrieve child views (they're in XML order in the layout file)
        menu         = getChildAt(1);
        // Child order differs from SlidingLayout: vehicle menu at index 0, left menu at 1, content
        // at 2.
        menuVehicle  = getChildAt(0);
        content      = getChildAt(2);
    }
    /**
     * Intercepts touch events coming to the layout
     * While a menu is open, a swipe in the closing direction toggles it
     *
     * @param event the motion event
     * @return the result of the default processing
     */

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Same swipe rules as SlidingLayout: a leftward swipe closes the left menu while its flag
        // is 1.
        if(UIConstantsVariables.OPEN_LEFT_MENU_MAIN == 1) {
            // during the process of menu animation,
            // when it's being scrolled,
            // the swipe handling is skipped
            if (currentMenuState == MenuState.HIDING || currentMenuState == MenuState.SHOWING) {
                return super.onInterceptTouchEvent(event);
            }

            // get the user action
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    last_x_touch = event.getX();
                    last_y_touch = event.getY();

                    break;

                case MotionEvent.ACTION_UP:
                    current_x_touch = event.getX();
                    current_y_touch = event.getY();

                    if ((int) current_x_touch < (int) last_x_touch) {
                        toggleMenu();
                    }

                    break;
            }
        }

        // As in SlidingLayout, this guard reads the left menu's state while toggling the vehicle
        // menu.
        if(UIConstantsVariables.OPEN_RIGHT_MENU_MAIN == 1) {

            // during the process of menu animation,
            // when it's being scrolled,
            // the swipe handling is skipped
            if (currentMenuState == MenuState.HIDING || currentMenuState == MenuState.SHOWING) {
                return super.onInterceptTouchEvent(event);
            }

            // get the user action
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    last_x_touch = event.getX();
                    last_y_touch = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    current_x_touch = event.getX();
                    current_y_touch = event.getY();
                    if ((int) current_x_touch > (int) last_x_touch) {
                        toggleMenuRight();
                    }
                    break;
            }
        }
        // Events are never consumed; the default interception result is returned.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * This called when it's our turn to place our children on the screen
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

            // Runs on every layout pass, not only when the bounds change.
            LayoutParams content_params = ((LayoutParams)content.getLayoutParams());
            content_params.height = this.getHeight();
            content_params.width  = this.getWidth();

            // compute and set the height/width of the menu, based on our
            // measured width and the size of the menu we want
            LayoutParams menu_params      = ((LayoutParams)menu.getLayoutParams());
            menu_params.height = this.getHeight();
            menu_params.width  = this.getWidth();

        // Integer division comes first, so with width 1080: 1080/100 = 10, times 30 = 300, leaving
        // 780 pixels.
        menu_params.width -=  ((getWidth()/100) * 30);

        // compute and set the height/width of the menu, based on our
            // measured width and the size of the menu we want
            LayoutParams menu_params_vehicle = ((LayoutParams)menuVehicle.getLayoutParams());
            menu_params_vehicle.height = this.getHeight();
            menu_params_vehicle.width  = this.getWidth();
        // Same width rule as the left menu: full width less 30 of each whole hundred pixels.
        menu_params_vehicle.width -=  ((getWidth()/100) * 30);

        // the menu's right edge follows the current scroller offset
        menu.layout(0, 0,  (right - left) - contentXOffset, bottom - top);
        Log.d("SCREENSIZE","right - contentXOffset="+(right - contentXOffset));
        // lay content out to fit our entire area
        content.layout(0, 0, right - left , bottom - top);

        // lay the vehicle menu out against our right edge
        menuVehicle.layout((right - left) - menu_params_vehicle.width, 0, right - left , bottom - top);
    }

    /**
     * called when the menu position is toggled
     */
    public void toggleMenu() {
        // don't let the user disrupt an ongoing conversion
        if (currentMenuState == MenuState.HIDING
                || currentMenuState == MenuState.SHOWING) {
            return;
        }
        switch (currentMenuState) {
            case HIDDEN:
                currentMenuState = MenuState.SHOWING;
                // make the menu visible before scrolling
                menu.setVisibility(View.VISIBLE);
                // hold the scroller at the menu's width for the next 500
                // milliseconds, on the X axis
                menuScroller.startScroll(menu.getLayoutParams().width,0, 0, 0, SLIDING_DURATION);
                UIConstantsVariables.OPEN_LEFT_MENU_MAIN = 1;

                break;
            case SHOWN:
                currentMenuState = MenuState.HIDING;
                // ask the scroller to scroll within the next 500
                // milliseconds from 0 to menu's width, on the X axis
                menuScroller.startScroll(0, 0, menu.getLayoutParams().width, 0, SLIDING_DURATION);
                UIConstantsVariables.OPEN_LEFT_MENU_MAIN = 0;
                break;
        }

        // keep querying the scroller via the handler
        // periodically until it has reached its destination
        menuHandler.postDelayed(menuRunnable, QUERY_INTERVAL);
        // because no layout events occur when animating, we need to
        // manually request that our portion of the layout tree be
        // re-rendered
        invalidate();
    }

    /**
     * called when the vehicle menu position is toggled
     */
    public void toggleMenuRight() {
        // don't let the user disrupt an ongoing conversion
        if (currentVehicleMenuState == MenuState.HIDING
                || currentVehicleMenuState == MenuState.SHOWING) {
            return;
        }

        switch (currentVehicleMenuState) {
            case HIDDEN:
                currentVehicleMenuState = MenuState.SHOWING;

                // make the menu visible before scrolling
                menuVehicle.setVisibility(View.VISIBLE);
                // the vehicle menu animation starts from a zero offset
                contentXOffset = 0;

                // ask the scroller to scroll the menuVehicle within the next 500
                // milliseconds from 0 to minus menuVehicle's width, on the X axis
                menuScroller.startScroll(0, 0, -menuVehicle.getLayoutParams().width, 0, SLIDING_DURATION);
                UIConstantsVariables.OPEN_RIGHT_MENU_MAIN = 1;
                break;
            case SHOWN:
                currentVehicleMenuState = MenuState.HIDING;
                // ask the scroller to scroll the menuVehicle within the next 500
                // milliseconds from the current x offset back to 0, on the X axis
                menuScroller.startScroll(contentXOffset, 0, -contentXOffset, 0, SLIDING_DURATION);
                UIConstantsVariables.OPEN_RIGHT_MENU_MAIN = 0;
                break;
        }

        // keep querying the scroller via the handler
        // periodically until it has reached its destination
        menuHandler.postDelayed(menuRunnableRight, QUERY_INTERVAL);
        // because no layout events occur when animating, we need to
        // manually request that our portion of the layout tree be
        // re-rendered
        invalidate();
    }

    /**
     * called periodically while menu is being animated. Works on UI thread.
     * Calls itself until animation is done.
     *
     * @param stillAnimating -- pass through from computeScrollOffset
     */
    private void adjustContentPosition(boolean stillAnimating) {
        // get the current X position of the menu, arranged by the scroller
        int scrollerXOffset = menuScroller.getCurrX();
        // calculate how far to move the menu with this iteration of the animation
        menu.offsetLeftAndRight(scrollerXOffset - contentXOffset);
        Log.d("SCREENSIZE","scrollerXOffset="+scrollerXOffset);
        Log.d("SCREENSIZE","contentXOffset="+contentXOffset);

        Log.d("SCREENSIZE","(scrollerXOffset - contentXOffset)="+(scrollerXOffset - contentXOffset));
        // remember where the menu is now positioned
        contentXOffset = scrollerXOffset;
        Log.d("SCREENSIZE","contentXOffset="+contentXOffset);
        // because no layout events occur when animating, we need to
        // manually request that our portion of the layout tree be
        // re-rendered
        invalidate();

        if (stillAnimating) {
            // we're still animating, so post a call to ourselves and keep
            // going
            menuHandler.postDelayed(menuRunnable, QUERY_INTERVAL);
        } else {
            // we've finished animating, so if we had been showing the menu,
            // now it's visible, and if we had been hiding the menu, it's now hidden
            onMenuSlidingComplete();
        }
    }

    /**
     * called periodically while menu is being animated. Works on UI thread.
     * Calls itself until animation is done.
     *
     * @param stillAnimating -- pass through from computeScrollOffset
     */
     private void adjustContentPositionRight(boolean stillAnimating) {
        // get the current X position of the vehicle menu, arranged by the scroller
        int scrollerXOffset = menuScroller.getCurrX();
        // calculate how far to move the menu with this iteration of the animation
        int delta = scrollerXOffset - contentXOffset;
        // move the menu
        menuVehicle.offsetLeftAndRight(delta);

        // remember where the menu is now positioned
        contentXOffset = scrollerXOffset;
        // because no layout events occur when animating, we need to
        // manually request that our portion of the layout tree be
        // re-rendered
        invalidate();

        if (stillAnimating) {
            // we're still animating, so post a call to ourselves and keep
            // going
            menuHandler.postDelayed(menuRunnableRight, QUERY_INTERVAL);
        } else {
            // we've finished animating, so if we had been showing the menu,
            // now it's visible, and if we had been hiding the menu, it's now hidden
            onVehicleMenuSlidingComplete();
        }
    }

    /**
     * called when menu finishes its movement and we know whether it's still
     * showing or we still hiding
     */
     private void onMenuSlidingComplete() {
        // Only the in-between states change; a call in HIDDEN or SHOWN does nothing.
        switch (currentMenuState) {
            case HIDING:
                currentMenuState = MenuState.HIDDEN;
                // make menu invisible
                menu.setVisibility(View.GONE);
                break;
            case SHOWING:
                currentMenuState = MenuState.SHOWN;
                break;
        }
    }

    /**
     * called when menu finishes its movement and we know whether it's still
     * showing or we still hiding
     */
    private void onVehicleMenuSlidingComplete() {
        switch (currentVehicleMenuState) {
            case HIDING:
                currentVehicleMenuState = MenuState.HIDDEN;
                // make menu invisible
                menuVehicle.setVisibility(View.GONE);
                break;
            case SHOWING:
                currentVehicleMenuState = MenuState.SHOWN;
                break;
        }
    }

    /**
     * this Runnable is invoked by the handler. It advances the scroller
     * and moves the menu accordingly.
     */

    protected class MenuRunnable implements Runnable {
        public void run() {
            // Both runnables share one scroller, so starting either animation restarts the other's
            // motion.
            boolean stillAnimating = menuScroller.computeScrollOffset();
            adjustContentPosition(stillAnimating);
        }
    }

    /**
     * this Runnable is invoked by the handler. It advances the scroller
     * and moves the vehicle menu accordingly.
     */
    protected class MenuRunnableRight implements Runnable {
        public void run() {
            boolean stillAnimating = menuScroller.computeScrollOffset();
            adjustContentPositionRight(stillAnimating);
        }
    }

    /**
     * this class implements a quintic ease-out curve that the menu Scroller
     * can use to decelerate
     */

    protected class SimpleInInterpolator implements Interpolator {
        public float getInterpolation(float t) {
            // Quintic ease-out: f(0.5) = 0.96875, so the motion slows sharply near the end.
            float result = (float) Math.pow(t - 1, 5) + 1;
            return result;
        }
    }

    /**
     * HIDING and SHOWING mark a running animation; toggles are ignored while either is set.
     */
    private enum MenuState { HIDING, HIDDEN, SHOWING, SHOWN }
}
