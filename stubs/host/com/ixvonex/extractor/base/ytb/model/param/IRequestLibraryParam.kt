// Stand-in for the host app's API: the host defines this type and hands it to the plug-in.

package com.ixvonex.extractor.base.ytb.model.param

/** Fetches the library page. */
interface IRequestLibraryParam : IRequestParam
