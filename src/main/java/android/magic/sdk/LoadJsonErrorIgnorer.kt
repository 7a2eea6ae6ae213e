/*
 * Error callback that ignores any throwable it receives, doing nothing with it.
 */
package android.magic.sdk

private object LoadJsonErrorIgnorer : (Throwable) -> Unit {
    override fun invoke(error: Throwable){
        // no op
    }
}
