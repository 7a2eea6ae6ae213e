/*
 * Loads a bitmap synchronously from a Uri, then schedules exactly one callback, onError or
 * onComplete, on the main dispatcher.
 */
package android.magic.sdk

import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

private fun loadBitmapAndNotify(
    uri: Uri,
    onError: (Throwable) -> Unit,
    onComplete: (Bitmap) -> Unit
){
    // runCatching turns any load failure into a Result instead of throwing to the caller.
    val bitmapResult : Result<Bitmap> = runCatching{
        HttpUtils.loadBitmapFormUriInternal(uri)
    }

    bitmapResult.exceptionOrNull()?.let { error ->
        GlobalScope.launch(Dispatchers.Main) {
            onError(error)
        }
    }

    if(bitmapResult.isSuccess) {
        bitmapResult.getOrThrow().let { result ->
            GlobalScope.launch(Dispatchers.Main) {
                onComplete(result)
            }
        }
    }
}
