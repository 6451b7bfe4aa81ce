// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model

/** A job's answer: [code] 200 on success, [msg] a message, [data] the result. */
interface IBaseResponse<T> {
    var code: Int
    var msg: String?
    var data: T?
}
