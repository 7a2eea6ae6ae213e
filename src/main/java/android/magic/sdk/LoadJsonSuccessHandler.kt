/*
 * Passes a loaded JSON result straight to onComplete, synchronously, without dispatching.
 */
package android.magic.sdk

private fun handleLoadJsonSuccess(
    onComplete: (JSON) -> Unit,
    result: JSON
) {
    onComplete(result)
}
