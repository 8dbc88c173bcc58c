/*
 * An Android animation interpolator that makes an animated value bounce past its end before it
 * settles there.
 */
package com.valnetor.qr.scanner.Utils;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    double mAmplitude = 1;
    double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    /**
     * Returns 1 - e^(-t/amplitude)·cos(frequency·t), which is 0 at t=0 and then swings around 1
     * less and less as t grows.
     */
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
