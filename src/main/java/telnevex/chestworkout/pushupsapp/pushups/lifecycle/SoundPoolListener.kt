/*
 * Loads two short sounds into a SoundPool while the lifecycle owner is resumed and plays them on
 * request. on() creates the pool and starts asynchronous loads, onLoadComplete marks each sound
 * ready by matching sample ids, and off() releases the pool and clears both flags. The play
 * methods do nothing until their sound has loaded, so calls made too early are dropped.
 */
package telnevex.chestworkout.pushupsapp.pushups.lifecycle

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import telnevex.chestworkout.pushupsapp.pushups.R

class SoundPoolListener(private val mContext : Context) : LifecycleObserver, SoundPool.OnLoadCompleteListener {

    private var mSoundPool : SoundPool? = null
    private var mSoundIdTick : Int = 0
    private var mLoaded : Boolean = false
    private var mSoundIdTickTen : Int = 0
    private var mLoadedTen : Boolean = false

    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        if (mSoundIdTick == sampleId) mLoaded = true
        if (mSoundIdTickTen == sampleId) mLoadedTen = true
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun on(){

        // No more than two streams can play at once.
        val pool = SoundPool(2, AudioManager.STREAM_MUSIC, 0)
        mSoundPool=pool
        pool.setOnLoadCompleteListener(this)
        mSoundIdTick = pool.load(mContext, R.raw.ding, 1)
        mSoundIdTickTen = pool.load(mContext, R.raw.bottle, 1)
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun off(){
        // This relies on on() having run first, because the !! assertion throws if the pool is
        // null.
        val soundPool = mSoundPool!!
        soundPool.setOnLoadCompleteListener(null)
        soundPool.release()
        mSoundPool=null
        mLoaded = false
        mLoadedTen = false
    }

    fun playTick(){
        if (mLoaded) {
            val volume = 1.0f
            // The sound plays at full volume on both channels, with no loop and at normal rate.
            mSoundPool!!.play(mSoundIdTick, volume, volume, 0, 0, 1.0f)
        }
    }
    fun playTickTen(){
        if (mLoadedTen) {
            val volume = 1.0f
            mSoundPool!!.play(mSoundIdTickTen, volume, volume, 0, 0, 1.0f)
        }
    }
}
