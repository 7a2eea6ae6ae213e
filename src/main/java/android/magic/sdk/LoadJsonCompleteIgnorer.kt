/*
 * Completion callback that accepts a JSON value, or null, and discards it.
 */
package android.magic.sdk

private object LoadJsonCompleteIgnorer : (JSON?) -> Unit {
    override fun invoke(json: JSON?){
        // no op
    }
}
