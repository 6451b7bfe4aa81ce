package com.ixvonex.extractor.dex.sign;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixGetter;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;
import com.ixvonex.extractor.dex.core.util.ActivityTracker;
import com.ixvonex.extractor.dex.core.util.AppContext;
import com.ixvonex.extractor.dex.common.util.PrefStore;
import com.ixvonex.extractor.dex.core.util.UserAgents;

import java.util.Timer;
import java.util.TimerTask;

public class SignManager implements SignCallback, HostProvider {

    private volatile long lastCheckTime;
    private volatile SignParserChain parserChain = new SignParserChain(this, this);
    private volatile SignCache signCache = new SignCache();
    private volatile Timer timer;
    private volatile IHotFixHttpRequest requester;
    private volatile IHotFixGetter getter;
    private volatile IHotFixLog logger;
    private volatile ActivityTracker.ActivityListener activityListener;

    private static volatile SignManager instance;

    public static SignManager getInstance() {
        if (instance == null) {
            synchronized (SignManager.class) {
                if (instance == null) {
                    instance = new SignManager();
                }
            }
        }
        return instance;
    }

    public String getSignFunOrFetch(IHotFixHttpRequest request, IHotFixGetter getter, IHotFixLog log) {
        String signStr = getSignFun();
        if (TextUtils.isEmpty(signStr)) {
            if (shouldRefresh()) {
                parserChain.fetchSignFunction(request, getOrCreateUserAgent(), log);
            }
        }
        return signStr;
    }

    private String getOrCreateUserAgent() {
        String ua = PrefStore.getString("sign_ua_key");
        if (TextUtils.isEmpty(ua)) {
            ua = UserAgents.createUserAgent();
            PrefStore.putString("sign_ua_key", ua);
        }
        return ua;
    }

    public void init(IHotFixHttpRequest request, IHotFixGetter getter, IHotFixLog log) {
        if (requester == null) {
            requester = request;
            this.getter = getter;
            logger = log;
            startTimer(request, getter, log);
        }
    }

    public synchronized void startTimer(IHotFixHttpRequest requester, IHotFixGetter getter, IHotFixLog logger) {
        registerLifecycle();
        if (timer == null) {
            timer = new Timer();
            this.requester = requester;
            this.getter = getter;
            this.logger = logger;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (shouldRefresh()) {
                        parserChain.fetchSignFunction(SignManager.this.requester, getOrCreateUserAgent(), SignManager.this.logger);
                    }
                }
            }, 0, SignConfig.getRefreshInterval());
        }
    }

    private void registerLifecycle() {
        if (!ActivityTracker.getInstance().contains(activityListener)) {
            Context context = getContext();
            if (context instanceof Application) {
                Application app = (Application) context;
                activityListener = new ActivityTracker.ActivityListener() {
                    @Override
                    public void onForeground(Activity activity) {
                        onForegroundChanged(true);
                    }

                    @Override
                    public void onBackground(Activity activity) {
                        onForegroundChanged(false);
                    }
                };
                ActivityTracker.getInstance().addListener(activityListener);
                app.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
            }
        }
    }

    private synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public String aesDecode(String source, String secKey, String ivKey) {
        if (getter == null) {
            return null;
        } else {
            return getter.aesDecode(source, secKey, ivKey);
        }
    }

    public String getSignFun() {
        return signCache.getSign();
    }

    @Override
    public String getMainHost() {
        if (getter == null) {
            return null;
        } else {
            return getter.getMainHost();
        }
    }

    public Context getContext() {
        Context context = null;
        try {
            context = AppContext.getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    private synchronized void scheduleTimer(final long period) {
        if (requester != null && getter != null && logger != null) {
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (shouldRefresh()) {
                            parserChain.fetchSignFunction(requester, getOrCreateUserAgent(), logger);
                        }
                    }
                }, 0, period);
            }
        }
    }

    public boolean shouldRefresh() {
        boolean should = false;
        long now = System.currentTimeMillis();
        if (now - lastCheckTime > 60 * 1000) { // 1min
            lastCheckTime = now;
            should = true;
        }
        return should;
    }

    private void saveSignFunction(String signFunction) {
        if (signCache != null) {
            signCache.saveSign(signFunction);
        }
    }

    private void clearCache() {
        if (signCache != null) {
            signCache.clear();
        }
    }

    // SignCallback
    @Override
    public void onSuccess(String result) {
        saveSignFunction(result);
    }

    @Override
    public void onError(int code) {
        clearCache();
    }

    @Override
    public void onNetError(int error_code) {

    }

    public void setVideoId(String videoId) {
        parserChain.setId(videoId);
    }

    private void onForegroundChanged(boolean foreground) {
        if (foreground) {
            if (timer != null) {
                cancelTimer();
                scheduleTimer(SignConfig.getRefreshInterval());
            }
        } else {
            if (timer != null) {
                cancelTimer();
                scheduleTimer(30 * 60 * 1000);
            }
        }
    }
}
