/*
 * Handler subclass with no overrides, bound to the creating thread's Looper.
 */
package android.magic.sdk.adItems

import android.os.Handler

internal class ADItemGenericsAttachHandler : Handler()
