/*
 * Loads bytes from a Uri on the calling thread, passing the failure or byte array to a main-thread
 * callback.
 */
package android.magic.sdk

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private fun loadBytesAndNotify(
    uri: Uri,
    onError: (Throwable) -> Unit,
    onComplete: (ByteArray) -> Unit
){
    val bytesResult = runCatching{
        HttpUtils.loadBytesFormUriInternal(uri)
    }

    bytesResult.exceptionOrNull()?.let { error ->
        GlobalScope.launch(Dispatchers.Main) {
            onError(error)
        }
    }

    // isSuccess and exceptionOrNull are exclusive, so getOrThrow here cannot throw and only one
    // callback runs.
    if(bytesResult.isSuccess) {
        bytesResult.getOrThrow().let { result ->
            GlobalScope.launch(Dispatchers.Main) {
                onComplete(result)
            }
        }
    }
}
