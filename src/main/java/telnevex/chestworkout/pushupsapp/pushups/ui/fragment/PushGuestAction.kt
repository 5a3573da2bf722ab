package telnevex.chestworkout.pushupsapp.pushups.ui.fragment

/**
 * Toggles push for a signed-in user, saves it, then applies the stored push state.
 */
class PushGuestAction(private val listener: PushClickListener) : () -> Unit {
    override fun invoke() {
        // Each invoke toggles once, so two quick calls cancel each other after both saves.
        listener.fragment.save(listener.fragment.viewModel.togglePush(), PushCallbackAction(listener))
    }
}
