package com.ixvonex.extractor.dex.sign;

import com.ixvonex.extractor.base.ytb.analysis.ISignManager;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;

public class SignManagerWrapper implements ISignManager {

    public SignManagerWrapper(IHotFixLog log, IHotFixGetter getter, IHotFixHttpRequest requester) {
        SignManager.getInstance().init(requester, getter, log);
    }

    @Override
    public String getSignFun() {
        return SignManager.getInstance().getSignFun();
    }
}
