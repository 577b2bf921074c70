package kz.norvelor.core.touch;

import android.view.MotionEvent;

/**
 * Thin delegate over MotionEvent used by the pinch-zoom screen.
 */
public class WrapMotionEvent {

    protected final MotionEvent event;

    protected WrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static WrapMotionEvent wrap(MotionEvent event) {
        return new WrapMotionEvent(event);
    }

    /**
     * The raw action, including the pointer index bits.
     */
    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
