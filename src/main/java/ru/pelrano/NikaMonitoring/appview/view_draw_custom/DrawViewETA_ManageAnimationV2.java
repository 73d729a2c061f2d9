/*
 * Animates the arc angle of a DrawViewEta_InfoWindowAnimationV2 view: on each frame it sets the
 * angle interpolated linearly by the interpolator's time value and asks the view to lay out again.
 */
package ru.pelrano.NikaMonitoring.appview.view_draw_custom;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DrawViewETA_ManageAnimationV2 extends Animation {

    private DrawViewEta_InfoWindowAnimationV2 drawViewETA;
    private float oldAngle;
    private float newAngle;

    public DrawViewETA_ManageAnimationV2(DrawViewEta_InfoWindowAnimationV2 drawViewETA, int newAngle) {
        // The start angle is read when the animation is built, not when it starts, so the frames
        // begin from this captured value.
        this.oldAngle = drawViewETA.getArcAngle();
        this.newAngle = newAngle;
        this.drawViewETA = drawViewETA;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // This is the absolute angle: it runs from oldAngle to newAngle.
        float angle = (newAngle - oldAngle) * interpolatedTime + oldAngle;

        drawViewETA.setArcAngle(angle); // передаём градус
        drawViewETA.requestLayout(); // перерисовываем граффику
    }
}
