/*
 * Turns accelerometer and magnetometer readings into a compass heading in degrees and passes each
 * new value to the single registered listener. The caller sets the listener, calls start to
 * register this object with the SensorManager for both sensors, and calls stop to unregister. If
 * either sensor is missing, start does nothing and no headings arrive. Each sensor event replaces
 * the last reading of its kind, and once both kinds have been seen, every further event recomputes
 * the heading from the latest pair.
 */
package com.solvorio.jagdaufsicht;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Kompass: berechnet aus Beschleunigungs- und Magnetfeldsensor den Azimut in Grad
 * und meldet ihn dem ChangeEventListener.
 */
public class BearingToNorthProvider implements SensorEventListener {

    public interface ChangeEventListener {
        void onBearingChanged(double degrees);
    }

    private final SensorManager mSensorManager;
    private final Sensor mSensorAccelerometer;
    private final Sensor mSensorMagneticField;
    /**
     * Latest accelerometer values. This stays null until the first such event, and no heading is
     * reported before then.
     */
    private float[] mGravity;
    private float[] mGeomagnetic;
    private ChangeEventListener mChangeEventListener;

    public BearingToNorthProvider(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void setChangeEventListener(ChangeEventListener changeEventListener) {
        mChangeEventListener = changeEventListener;
    }

    public void start() {
        if (mSensorAccelerometer != null && mSensorMagneticField != null) {
            mSensorManager.registerListener(this, mSensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
            mSensorManager.registerListener(this, mSensorMagneticField, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The values are cloned so the stored reading keeps its numbers when a later event
        // arrives.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            mGravity = event.values.clone();
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            mGeomagnetic = event.values.clone();
        if (mGravity == null || mGeomagnetic == null)
            return;
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        // getRotationMatrix returns false when the pair yields no usable matrix, and then this
        // event reports nothing.
        if (SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic)) {
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians, from -π to π, so the listener gets -180 to
            // 180 degrees; for example 1.5708 rad becomes 90.
            if (mChangeEventListener != null)
                mChangeEventListener.onBearingChanged(Math.toDegrees(orientation[0]));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
