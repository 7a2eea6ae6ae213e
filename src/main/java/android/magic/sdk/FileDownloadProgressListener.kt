package android.magic.sdk

import java.io.OutputStream
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class FileDownloadProgressListener internal constructor(
    private val stream: OutputStream,
    val onProgress: (Long, Long) -> Unit,
    val connection: HttpURLConnection
) : (Long) -> Unit{

    // Reports the bytes copied so far together with the content length on the main thread
    override operator fun invoke(bytesCopied: Long) {
        // Each call posts a separate coroutine, so updates may pile up behind a busy main thread.
        // The content length is -1 when the server does not send one.
        GlobalScope.launch(Dispatchers.Main) {
            onProgress(bytesCopied, connection.contentLength.toLong())
        }
    }
}
