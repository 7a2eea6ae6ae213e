// Stand-in for the maker's toast helper (not part of this build): a short toast on the app context.
package com.android.sdk.lib.common.util

import android.widget.Toast
import com.bravavik.android.lifecycle.AppContext

object ToastUtils {
    @JvmStatic
    fun toast(text: String) {
        Toast.makeText(AppContext.application, text, Toast.LENGTH_SHORT).show()
    }
}
