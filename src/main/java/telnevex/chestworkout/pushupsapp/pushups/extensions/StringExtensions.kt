package telnevex.chestworkout.pushupsapp.pushups.extensions

fun String.mycapitalize(): String {
    // An empty string stays empty.
    return if (isEmpty()) "" else substring(0, 1).toUpperCase() + substring(1).toLowerCase()
}
