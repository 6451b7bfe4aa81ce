/*
 * Exception subclass that tags a logged compressed response with a message.
 */
package com.ixvonex.extractor.dex.ytb.parse.compress

class ResponseException(private val msg: String) :
    Exception(msg)
