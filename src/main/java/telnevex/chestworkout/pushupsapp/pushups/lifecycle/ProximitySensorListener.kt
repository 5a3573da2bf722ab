/*
 * Watches the device proximity sensor while its lifecycle owner is resumed and reports each
 * reading to a callback as near or far. The listener registers on ON_RESUME and unregisters on
 * ON_PAUSE, so the observer must be added to a lifecycle before any readings arrive. A reading
 * counts as near when its value lies within plus or minus the sensitivity constant.
 */
package telnevex.chestworkout.pushupsapp.pushups.lifecycle

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class ProximitySensorListener(context: Context, private val mCallback: onSensorChangedListener) : LifecycleObserver, SensorEventListener {

    companion object {
        // Sensor sensitivity in cm
        private const val SENSOR_SENSITIVITY = 4
    }

    private val mSensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val mProximity: Sensor? = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)

    interface onSensorChangedListener {
        fun onSensorChanged(near: Boolean)
    }

    init {
        // A missing sensor is only logged here, and construction still succeeds.
        if (null == mProximity) {
            Log.e("TAG", "Proximity sensor not available.")
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener() {
        // Registration must be paired with the unregister call on pause, so the listener stays
        // attached only while the owner is resumed.
        mSensorManager.registerListener(this, mProximity,
                SensorManager.SENSOR_DELAY_NORMAL)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        mSensorManager.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_PROXIMITY ->
                if (event.values[0] >= -SENSOR_SENSITIVITY &&
                        event.values[0] <= SENSOR_SENSITIVITY) {
                    mCallback.onSensorChanged(true)
                } else {
                    // Respond to "far" event
                    mCallback.onSensorChanged(false)
                }
        }
    }
}
