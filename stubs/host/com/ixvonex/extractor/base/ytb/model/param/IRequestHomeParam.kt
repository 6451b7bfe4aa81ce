// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

/** Fetches the home feed (or the account info). */
interface IRequestHomeParam : IRequestParam
