package telnevex.chestworkout.pushupsapp.pushups.utils

import com.facebook.fresco.animation.backend.AnimationBackend
import com.facebook.fresco.animation.backend.AnimationBackendDelegate

import kotlin.math.roundToInt

/**
 * A wrapper around AnimationBackend that scales the frame durations
 * and plays the frames a fixed number of times.
 *
 * @param <T> the AnimationBackend that we're wrapping.
</T> */
class SingleLoopBackend<T>(animationBackend: T,
    /**
     * Multiplier applied to each frame's duration.
     */
    private val mFactor: Double,
    /**
     * The number of times this backend should loop.
     */
    private val mLoopCount: Int
) : AnimationBackendDelegate<T>(animationBackend) where T : AnimationBackend {

    /**
     * The amount of time an individual frame should be displayed.
     *
     * @param frameNumber the number of the frame to get the duration for.
     * @return the duration of the given frame in ms, scaled by the factor.
     */
    override fun getFrameDurationMs(frameNumber: Int): Int {
        // Example: a 40 ms frame with factor 1.5 lasts 60 ms; rounding can turn very short scaled
        // frames into 0 ms.
        return (super.getFrameDurationMs(frameNumber) * mFactor).roundToInt()
    }

    /**
     * @return the loop count parameter passed into the constructor
     */
    override fun getLoopCount(): Int {
        // Returns the constructor value regardless of the loop count of the wrapped backend.
        return mLoopCount
    }

}
