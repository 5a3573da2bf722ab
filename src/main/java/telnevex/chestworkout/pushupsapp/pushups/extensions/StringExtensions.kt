package telnevex.chestworkout.pushupsapp.pushups.extensions

fun String.mycapitalize(): String {
    // Strings shorter than two characters give an empty string.
    return if (length < 2) "" else substring(0, 1).toUpperCase() + substring(1).toLowerCase()
}
