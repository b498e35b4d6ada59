/*
 * Small working replacement for the motion library's ParallaxImageView, which the registry does not
 * serve: an image view that, between registerSensorManager() and unregisterSensorManager(), shifts
 * its image with the device's rotation sensor.
 */
package com.nvanbenschoten.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView implements SensorEventListener {

    // largest shift, as a share of the view's size, reached at a quarter turn
    private static final float INTENSITY = 0.1f;

    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        // enlarged so that the shifted image still covers the whole view
        setScaleX(1 + 2 * INTENSITY);
        setScaleY(1 + 2 * INTENSITY);
    }

    private SensorManager sensorManager() {
        return (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerSensorManager() {
        Sensor sensor = sensorManager().getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null)
            sensorManager().registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void unregisterSensorManager() {
        sensorManager().unregisterListener(this);
    }

    private static float shift(float radians) {
        return Math.max(-1f, Math.min(1f, radians / (float) (Math.PI / 2))) * INTENSITY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // orientation[2] is the roll (sideways tilt), orientation[1] the pitch (forward tilt)
        setTranslationX(shift(orientation[2]) * getWidth());
        setTranslationY(shift(orientation[1]) * getHeight());
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
