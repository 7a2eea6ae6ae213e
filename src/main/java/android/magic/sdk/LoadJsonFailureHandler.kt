/*
 * Forwards a JSON load failure to onError unchanged, on the calling thread.
 */
package android.magic.sdk

private fun handleLoadJsonFailure(
    onError: (Throwable) -> Unit,
    error: Throwable
) {
    onError(error)
}
