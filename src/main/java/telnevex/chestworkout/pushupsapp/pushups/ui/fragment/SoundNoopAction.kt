/*
 * A single shared no-argument function object whose call does nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

object SoundNoopAction : () -> Unit {
    override operator fun invoke() {
    }
}
