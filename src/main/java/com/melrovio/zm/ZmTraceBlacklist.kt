package com.melrovio.zm

import java.util.ArrayList
import java.util.HashMap

//黑名单过滤
data class ZmTraceBlacklist(
    val act_list: ArrayList<String>,
    val en_list: HashMap<String, ArrayList<String>>
)
