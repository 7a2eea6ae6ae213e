// Stand-in for Umeng analytics (not part of this build): it keeps the page starts and ends it is told.
package com.umeng.analytics

import java.util.Collections

object MobclickAgent {
    val pages: MutableList<String> = Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun onPageStart(name: String) { pages.add("start:$name") }

    @JvmStatic
    fun onPageEnd(name: String) { pages.add("end:$name") }
}
