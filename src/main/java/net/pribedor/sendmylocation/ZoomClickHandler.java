/*
 * Gives a view a pressed look by scaling it down while a finger is on it, and performs the click
 * itself on release. The touch listener feeds doTouchDown and doTouchUp, which set pressed and
 * call update. update then applies scale and alpha from pressed, the view's enabled state and the
 * stored alpha.
 */
package net.pribedor.sendmylocation;

import android.view.MotionEvent;
import android.view.View;

public class ZoomClickHandler {

    private final float pressedScale;
    private View view;
    private boolean pressed = false;
    private float alpha = 1f;

    public ZoomClickHandler(View view, float pressedScale) {
        this.view = view;
        this.pressedScale = pressedScale;

        // Returning true consumes every event, so the view's own click handling never sees them; a
        // click happens only through performClick on a release inside the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float touchX = event.getX();
                float touchY = event.getY();
                boolean inBounds = touchX >= 0 && touchX < v.getWidth() &&
                        touchY >= 0 && touchY < v.getHeight();
                // This is called for each touch event registered.
                if (action == MotionEvent.ACTION_DOWN) {
                    doTouchDown();
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Moving outside the view drops the pressed scale without clicking.
                    if (!inBounds) {
                        doTouchUp(false);
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    // Perform the function of OnClick event
                    doTouchUp(inBounds);
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    doTouchUp(false);
                }
                return true;
            }
        });

        update();
    }

    public ZoomClickHandler(View view) {
        this(view, 0.99f);
    }

    private void doTouchDown() {
        pressed = true;
        update();
    }

    private void doTouchUp(boolean performClick) {
        pressed = false;
        update();
        if (performClick) {
            view.performClick();
        }
    }

    public void update() {
        boolean enabled = view.isEnabled();
        // When pressed and enabled, the view scales to pressedScale; for example, 0.95 shrinks it
        // by 5%. Otherwise the scale returns to 1 and alpha is set to the stored alpha, or to 0.7
        // when the view is disabled.
        if (enabled && pressed) {
            view.setScaleX(pressedScale);
            view.setScaleY(pressedScale);
        } else {
            view.setScaleX(1f);
            view.setScaleY(1f);
            view.setAlpha(enabled ? alpha : 0.7f);
        }
    }

    public void detach() {
        if (view != null) {
            view.setOnTouchListener(null);
            view = null;
        }
    }

    @SuppressWarnings("unused")
    public void setAlpha(float alpha) {
        this.alpha = alpha;
        update();
    }

}
