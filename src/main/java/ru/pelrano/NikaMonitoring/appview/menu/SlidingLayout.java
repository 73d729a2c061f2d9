package ru.pelrano.NikaMonitoring.appview.menu;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import ru.pelrano.NikaMonitoring.appview.register.UIConstantsVariables;

/**
 * This is super class  which implements sliding_menu menu
 */
public class SlidingLayout extends LinearLayout {

    /**
     * Length in milliseconds of every open or close animation.
     */
    private static final int SLIDING_DURATION = 500;
    // query the menu at this interval when animating
    private static final int QUERY_INTERVAL   = 16; // = 60fps
    // the children views of this layout
    private View menu;
    private View menuVehicle;
    private View content;
    // the measured/calculated width of this layout
    int slidingLayoutWidth;
    // calculates the menu margin based on the size of this layout
    private static int menuRightMargin;
    /**
     * Both margins are static, so every instance shares the values from the last measured layout.
     */
    private static int menuLeftMargin;
    // menu state vars
    private MenuState currentMenuState   = MenuState.HIDDEN;
    private MenuState currentVehicleMenuState = MenuState.HIDDEN;
    // the following are used for the animation API, for example when the
    // menu is opened or closed
    private volatile Scroller menuScroller = new Scroller(getContext(), new SimpleInInterpolator());
    // handles call back to the UI/main thread to move the menu
    private Runnable menuRunnable = new MenuRunnable();
    // current x offset of the content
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
    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor
     *
     * @param context -- the application environment
     */

    public SlidingLayout(Context context) {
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
        // compute the menu width, based on our width
        menuRightMargin = (slidingLayoutWidth * UIConstantsVariables.SIZE_OF_SCREEN_MENU_SLIDING) / 100;
        // Both margins use the same percentage; with a width of 1080 and a percentage of 30 each
        // is 324 pixels.
        menuLeftMargin  = (slidingLayoutWidth * UIConstantsVariables.SIZE_OF_SCREEN_MENU_SLIDING) / 100;
    }

    /**
     * This is called when the view is attached; it picks up the child views
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // retrieve child views (they're in XML order in the layout file)
        menu   = getChildAt(0);
        // Child order is fixed: left menu at index 0, vehicle menu at 1, content at 2; a different
        // XML order breaks every layout and animation.
        menuVehicle  = getChildAt(1);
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
        // Swipe handling only runs while the shared left menu flag is 1, that is, while the left
        // menu is open.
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

                    // Coordinates are truncated to int, so a leftward swipe of under one pixel
                    // does not close the menu.
                    if ((int) current_x_touch < (int) last_x_touch) {
                        toggleMenu();
                    }

                    break;
            }
        }

        // This block checks the left menu's animation state, not the vehicle menu's state, before
        // handling the swipe.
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
                    // A rightward swipe while the vehicle menu flag is 1 toggles the vehicle menu.
                    if ((int) current_x_touch > (int) last_x_touch) {
                        toggleMenuRight();
                    }
                    break;
            }
        }
        // Events are never consumed here; the swipe is only observed and the default result is
        // returned.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * This called when it's our turn to place our children on the screen
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child sizes are set only when this layout's bounds change; otherwise the previous params
        // stay.
        if(changed) {

            LayoutParams content_params = ((LayoutParams)content.getLayoutParams());
            content_params.height = this.getHeight();
            content_params.width = this.getWidth();
            // compute and set the height/width of the menu, based on our
            // measured width and the size of the menu we want
            LayoutParams menu_params = ((LayoutParams)menu.getLayoutParams());
            menu_params.height = this.getHeight();
            // The left menu is the full width less the margin, e.g. 1080 - 324 = 756 pixels.
            menu_params.width  = this.getWidth() - menuRightMargin;

            // compute and set the height/width of the menu, based on our
            // measured width and the size of the menu we want
            LayoutParams menu_params_vehicle = ((LayoutParams)menuVehicle.getLayoutParams());
            menu_params_vehicle.height = this.getHeight();
            menu_params_vehicle.width  = this.getWidth() - menuLeftMargin;
        }
        // compute the menu's right edge (the top/bottom edges of the menu
        // match our edges's top/bottom)
        int menuRight_edge = (right - left) - menuRightMargin;
        // The left menu always spans from our left edge to the right edge less the margin; only
        // the content moves.
        menu.layout(0, 0,  menuRight_edge, bottom - top);

        // lay content out to fit our entire area, shifted by the current
        // animation offset
        content.layout(contentXOffset, 0, (right - left) + contentXOffset, bottom - top);

        // lay the vehicle menu out from the left margin to our right edge
        menuVehicle.layout(menuLeftMargin, 0, right - left , bottom - top);

    }

    /**
     * called when the menu position is toggled
     */
    public void toggleMenu() {
        // don't let the user disrupt an ongoing conversion
        if (currentMenuState == MenuState.HIDING
                || currentMenuState == MenuState.SHOWING) {
            // Toggles during an animation are ignored so the scroller is not restarted mid-run.
            return;
        }
        switch (currentMenuState) {
            case HIDDEN:
                currentMenuState = MenuState.SHOWING;
                // make the menu visible before scrolling
                menu.setVisibility(View.VISIBLE);
                // ask the scroller to scroll the menu within the next 500
                // milliseconds from 0 to menu's width, on the X axis
                menuScroller.startScroll(0, 0, menu.getLayoutParams().width, 0, SLIDING_DURATION);
                // The shared flag is set when the animation starts, not when it ends, so swipe
                // handling starts at once.
                UIConstantsVariables.OPEN_LEFT_MENU_MAIN = 1;
                break;
            case SHOWN:
                currentMenuState = MenuState.HIDING;
                // ask the scroller to scroll the menu within the next 500
                // milliseconds from menu's current x offset down to 0, on the X axis
                menuScroller.startScroll(contentXOffset, 0, -contentXOffset, 0, SLIDING_DURATION);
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
            // Only the vehicle menu's own state guards this toggle; the left menu may still be
            // animating on the same scroller.
            return;
        }

        switch (currentVehicleMenuState) {
            case HIDDEN:
                currentVehicleMenuState = MenuState.SHOWING;

                // make the menu visible before scrolling
                menuVehicle.setVisibility(View.VISIBLE);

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
        // calculate how far to move the content with this iteration of the animation
        int delta = scrollerXOffset - contentXOffset;
        // move the content
        content.offsetLeftAndRight(delta);
        // remember where the content is now positioned
        contentXOffset = scrollerXOffset;
        // because no layout events occur when animating, we need to
        // manually request that our portion of the layout tree be
        // re-rendered
        invalidate();

        // The scroller's final position is applied once more on the last pass before the state is
        // finalised.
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
        // calculate how far to move the content with this iteration of the animation
        int delta = scrollerXOffset - contentXOffset;
        // move the content
        content.offsetLeftAndRight(delta);

        // remember where the content is now positioned
        contentXOffset = scrollerXOffset;
        // because no layout events occur when animating, we need to
        // manually request that our portion of the layout tree be
        // re-rendered
        invalidate();

        // Same polling loop as the left menu, rescheduling the right-hand runnable.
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
        // Only the in-between states change; a call in HIDDEN or SHOWN leaves everything as is.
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
     * and moves the content accordingly.
     */

    protected class MenuRunnable implements Runnable {
        /**
         * computeScrollOffset advances the scroller to the current time and returns false once it
         * has finished.
         */
        public void run() {
            boolean stillAnimating = menuScroller.computeScrollOffset();
            adjustContentPosition(stillAnimating);
        }
    }

    /**
     * this Runnable is invoked by the handler. It advances the scroller
     * and moves the content accordingly.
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
            // Ease-out: f(0) = 0, f(1) = 1, and f(0.5) = 1 - 0.5^5 = 0.96875, so most of the
            // motion happens early.
            float result = (float) Math.pow(t - 1, 5) + 1;
            return result;
        }
    }

    /**
     * HIDING and SHOWING mark a running animation; toggles and swipes are ignored while either is
     * set.
     */
    private enum MenuState { HIDING, HIDDEN, SHOWING, SHOWN }
}
