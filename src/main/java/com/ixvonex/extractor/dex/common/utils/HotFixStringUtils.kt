package com.ixvonex.extractor.dex.common.utils

import com.ixvonex.extractor.dex.common.util.JsonPathUtils

object HotFixStringUtils {
    /** The dotted-path read of [JsonPathUtils.getValue]: never null, `""` when the path is missing. */
    @JvmStatic
    fun getValueByKey(path: String, root: Any?): String = JsonPathUtils.getValue(path, root)
}
