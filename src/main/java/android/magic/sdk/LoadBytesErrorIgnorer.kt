/*
 * Error callback that swallows any throwable without logging or rethrowing it.
 */
package android.magic.sdk

private object LoadBytesErrorIgnorer : (Throwable) -> Unit {

    override fun invoke(error: Throwable){
        // no op
    }
}
