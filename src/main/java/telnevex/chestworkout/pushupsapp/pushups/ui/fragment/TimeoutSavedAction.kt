/*
 * An after-save action for the timeout dialog that does nothing.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

object TimeoutSavedAction : () -> Unit {
    override fun invoke() {
    }
}
