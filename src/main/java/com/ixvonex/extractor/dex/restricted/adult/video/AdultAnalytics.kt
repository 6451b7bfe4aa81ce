package com.ixvonex.extractor.dex.restricted.adult.video

import com.ixvonex.extractor.base.ytb.model.param.IRequestParam
import com.ixvonex.extractor.dex.ytb.parse.HotFixHost

object AdultAnalytics {

    private var time = System.currentTimeMillis()

    @Synchronized
    fun logBegin(param: IRequestParam, logReason: String) {
        time = System.currentTimeMillis()
        HotFixHost.log.log(
            "adult_analyse", *arrayOf(
                "type" to "begin",
                "login" to if (HotFixHost.isLoggedIn()) "1" else "0",
                "restricted" to if (param.isRestrictedMode) "1" else "0",
                "reason" to logReason
            )
        )
    }

    @Synchronized
    fun logSuccess(param: IRequestParam, logReason: String) {
        HotFixHost.log.log(
            "adult_analyse", *arrayOf(
                "type" to "succ",
                "time" to (System.currentTimeMillis() - time).toString(),
                "login" to if (HotFixHost.isLoggedIn()) "1" else "0",
                "restricted" to if (param.isRestrictedMode) "1" else "0",
                "reason" to logReason
            )
        )
    }

    @Synchronized
    fun logFailure(param: IRequestParam, statusCode: String?, msg: String?, logReason: String) {
        HotFixHost.log.log(
            "adult_analyse",
            *arrayOf(
                "type" to "fail",
                "time" to (System.currentTimeMillis() - time).toString(),
                "login" to if (HotFixHost.isLoggedIn()) "1" else "0",
                "msg" to (msg ?: ""),
                "status" to (statusCode ?: ""),
                "restricted" to if (param.isRestrictedMode) "1" else "0",
                "reason" to logReason
            )
        )
    }
}
