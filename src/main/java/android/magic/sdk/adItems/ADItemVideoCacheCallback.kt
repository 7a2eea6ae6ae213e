/*
 * Function object taking two Long values; invoke does nothing with either argument.
 */
package android.magic.sdk.adItems

internal object ADItemVideoCacheCallback : (Long, Long) -> Unit {

    override fun invoke(videoCached: Long, videoSize: Long) {
        // Do nothing
    }

}
