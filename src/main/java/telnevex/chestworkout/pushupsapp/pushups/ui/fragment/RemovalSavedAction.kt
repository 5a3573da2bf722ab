/*
 * An after-save action that does nothing when invoked.
 */
package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

object RemovalSavedAction : () -> Unit {
    override fun invoke() {
    }
}
