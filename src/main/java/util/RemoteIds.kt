package util

/** A section's remote id without the "auth/" prefix that marks sections read through the user's login. */
fun getAuthStrippedRemoteId(remoteId: String): String = remoteId.removePrefix("auth/")
