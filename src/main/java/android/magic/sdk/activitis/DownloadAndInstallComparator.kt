package android.magic.sdk.activitis

/**
 * Returns Unit, so callers get nothing back from this ordering; invoke(3, 5) computes -1.
 */
internal object DownloadAndInstallComparator : (Long, Long) -> Unit {

    override fun invoke(a: Long, b: Long) {
        // The comparison result is not used
        val result = when {
            a < b -> -1
            a == b -> 0
            else -> 1
        }
    }

}
