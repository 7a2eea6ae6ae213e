/*
 * Callback that accepts a loaded byte array, or null, and discards it.
 */
package android.magic.sdk

private object LoadBytesCompleteIgnorer : (ByteArray?) -> Unit {

    override fun invoke(bytes: ByteArray?){
        // no op
    }

}
