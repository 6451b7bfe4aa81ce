package com.ixvonex.extractor.dex.sign;

import android.text.TextUtils;

import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixHttpRequest;
import com.ixvonex.extractor.base.ytb.hostimpl.IHotFixLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SignParserChain implements SignParser, SignCallback {

    private static String logTag = "sign_parse";
    private List<SignParser> parsers = new ArrayList<>();
    private IHotFixHttpRequest request;
    private String userAgent;
    private IHotFixLog logger;
    private int currentIndex = -1;
    private volatile boolean running = false;
    private SignCallback callback;
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public SignParserChain(HostProvider provider, SignCallback callback) {
        this.callback = callback;
        parsers.add(new ServiceSignParser(provider, this));
        parsers.add(new WatchPageSignParser(this));
    }

    @Override
    public synchronized void setId(String id) {
        for (SignParser item : parsers) {
            item.setId(id);
        }
    }

    @Override
    public String getId() {
        if (currentIndex < parsers.size() && currentIndex >= 0) {
            return parsers.get(currentIndex).getId();
        } else {
            return "";
        }
    }

    private boolean startNext() {
        currentIndex++;
        if (currentIndex < parsers.size() && currentIndex >= 0) {
            logger.log(logTag, 1,
                    buildLogParams(getName(), "start", getId(), 0, 0));
            final SignParser parser = parsers.get(currentIndex);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        parser.fetchSignFunction(request, userAgent, logger);
                    } catch (RuntimeException e) {
                        // A parser that throws ends like one that reports a parse error.
                        onError(0);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void reset() {
        currentIndex = -1;
    }

    @Override
    public String getName() {
        if (currentIndex < parsers.size() && currentIndex >= 0) {
            return parsers.get(currentIndex).getName();
        } else {
            return "";
        }
    }

    @Override
    public synchronized void fetchSignFunction(IHotFixHttpRequest requester, String userAgent, IHotFixLog log) {
        if (!running) {
            request = requester;
            this.userAgent = userAgent;
            logger = log;
            running = startNext();
            if (!running) {
                reset();
            }
        }
    }

    @Override
    public void onSuccess(String result) {
        logger.log(logTag, 1,
                buildLogParams(getName(), "success", getId(), 0, 0));
        reset();
        callback.onSuccess(result);
        running = false;
    }

    @Override
    public void onError(int error_code) {
        logger.log(logTag, 1,
                buildLogParams(getName(), "parse error", getId(), 0, error_code));
        if (!startNext()) {
            reset();
            callback.onError(error_code);
            running = false;
        }
    }

    @Override
    public void onNetError(int error_code) {
        logger.log(logTag, 1,
                buildLogParams(getName(), "net error", getId(), error_code, 0));
        if (!startNext()) {
            reset();
            callback.onNetError(error_code);
            running = false;
        }
    }

    private Map<String, String> buildLogParams(String tag, String type, String id, int api_code, int error_code) {
        Map<String, String> params = new HashMap<>();

        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }

        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }

        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }

        if (api_code > 0) {
            params.put("api", String.valueOf(api_code));
        }

        if (error_code > 0) {
            params.put("code", String.valueOf(error_code));
        }


        return params;
    }
}
