/*
 * Reads the data, job, param and timeout properties, starts one ExampleHost, and runs the jobs in
 * order. Every job shares one YtbRequestParser and one SignManagerWrapper, which is made on the
 * first signFun job. Each job runs as a Callable on a daemon worker thread while the test thread
 * keeps idling Robolectric's main looper, because work posted to the main thread runs only when
 * the looper is idled here. Answers are turned into JSON and printed. Timeouts and thrown
 * exceptions are collected, and the test fails with all of them together only after the host is
 * closed.
 */
package com.ixvonex.extractor.example;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvonex.extractor.dex.sign.SignManagerWrapper;
import com.ixvonex.extractor.dex.ytb.parse.YtbRequestParser;
import com.ixvonex.extractor.stub.webview.ShadowScriptWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs the plug-in's jobs as a host app would, against the video site stand-in.
 *
 * <pre>
 * mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false \
 *     -Ddata=DIR -Djob=NAMES -Dparam=JSON
 * </pre>
 * <ul>
 *   <li>{@code data}: the stand-in's data folder (answers under {@code DIR/HOST/PATH/KEY.*},
 *       scripts under {@code DIR/js/NAME.js});</li>
 *   <li>{@code job}: comma-separated names of public {@code YtbRequestParser} methods
 *       (e.g. {@code requestFeaturedList}), or {@code signFun} for {@code SignManagerWrapper.getSignFun()};
 *       run in order in one process, so later jobs see the state earlier ones left;</li>
 *   <li>{@code param}: a JSON object used for every job, or a JSON array with one object per job
 *       (default {@code {}}); it becomes a proxy of the job's param interface ({@link JsonParams});</li>
 *   <li>{@code timeout}: seconds to wait for each job (default 120).</li>
 * </ul>
 * Each job runs on a worker thread while the main looper keeps running here. Each answer is printed
 * as JSON {@code {"code":..,"msg":..,"data":..}} between {@code === job NAME ===} and {@code === end NAME ===}.
 * The run fails only if a job throws or does not finish.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowScriptWebView.class)
public class HostExample {

    /** The job that asks {@code SignManagerWrapper} for the signature function. */
    public static final String SIGN_JOB = "signFun";

    @Test
    public void run() throws Exception {
        String data = System.getProperty("data", "").trim();
        String jobProperty = System.getProperty("job", "").trim();
        String paramProperty = System.getProperty("param", "").trim();
        // A timeout that is not a whole number throws NumberFormatException before anything runs.
        long timeoutSeconds = Long.parseLong(System.getProperty("timeout", "120").trim());
        if (data.isEmpty() || jobProperty.isEmpty()) {
            fail("usage: mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false"
                    + " -Ddata=DIR -Djob=NAME[,NAME..] [-Dparam=JSON]; jobs: " + jobNames());
        }
        List<String> jobs = new ArrayList<>();
        // Empty entries, as in "a,,b" or a trailing comma, are dropped.
        for (String job : jobProperty.split(",")) {
            if (!job.trim().isEmpty()) {
                jobs.add(job.trim());
            }
        }
        List<JsonObject> params = params(paramProperty, jobs.size());

        List<String> failures = new ArrayList<>();
        try (ExampleHost host = ExampleHost.start(new File(data))) {
            YtbRequestParser parser = new YtbRequestParser(host.log, host.getter, host.httpRequest);
            // A one-element array lets the lambda set the manager on first use, so later signFun
            // jobs reuse the same manager and its state.
            SignManagerWrapper[] signManager = new SignManagerWrapper[1];
            for (int i = 0; i < jobs.size(); i++) {
                String job = jobs.get(i);
                JsonObject param = params.get(i);
                Callable<Object> work;
                if (SIGN_JOB.equals(job)) {
                    work = () -> {
                        if (signManager[0] == null) {
                            signManager[0] = new SignManagerWrapper(host.log, host.getter, host.httpRequest);
                        }
                        // The wait is one second shorter than the worker deadline, so signFunLater
                        // can return an answer before runOnWorker gives up. Example: 120 s gives
                        // 119000 ms. With a timeout of 1 s the manager is asked only once.
                        return host.signFunLater(signManager[0], timeoutSeconds * 1000L - 1000L);
                    };
                } else {
                    // The method lookup and proxy are built here, before the try. An unknown job
                    // name or a bad param therefore throws IllegalArgumentException and ends the
                    // whole run instead of being recorded as a failure.
                    Method method = jobMethod(job);
                    Object arg = JsonParams.proxy(paramType(job, method), param);
                    work = () -> {
                        try {
                            return method.invoke(parser, arg);
                        } catch (InvocationTargetException e) {
                            // Unwrapping lets ExecutionException carry the parser's own exception.
                            // A cause that is an Error stays wrapped in InvocationTargetException.
                            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                        }
                    };
                }
                System.out.println("=== job " + job + " === param " + param);
                try {
                    Object answer = runOnWorker(job, work, timeoutSeconds);
                    JsonObject out = SIGN_JOB.equals(job) ? signAnswer(answer) : JsonParams.response(answer);
                    System.out.println(JsonParams.pretty(out));
                } catch (TimeoutException e) {
                    failures.add(job + ": no answer within " + timeoutSeconds + " s");
                    System.out.println("job " + job + " timed out after " + timeoutSeconds + " s");
                } catch (ExecutionException e) {
                    // The cause is the exception the job threw, and its full stack trace goes to
                    // the output.
                    Throwable cause = e.getCause();
                    failures.add(job + ": " + cause);
                    StringWriter trace = new StringWriter();
                    cause.printStackTrace(new PrintWriter(trace));
                    System.out.println("job " + job + " threw " + trace);
                }
                System.out.println("=== end " + job + " ===");
            }
        }
        // Reached after every job has run and the host is closed, so one failure does not stop
        // later jobs.
        assertTrue("jobs failed: " + failures, failures.isEmpty());
    }

    /** Runs {@code work} on a worker thread, keeping the main looper running until it is done. */
    static Object runOnWorker(String name, Callable<Object> work, long timeoutSeconds)
            throws ExecutionException, TimeoutException, InterruptedException {
        // FutureTask captures the result or exception so get can rethrow it as ExecutionException.
        FutureTask<Object> task = new FutureTask<>(work);
        Thread worker = new Thread(task, "job-" + name);
        // As a daemon, a stuck worker cannot keep the JVM alive after the test ends.
        worker.setDaemon(true);
        worker.start();
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds);
        while (true) {
            // Runs what was posted to the main thread; advances its clock about as fast as real time.
            mainLooper.idleFor(Duration.ofMillis(10));
            try {
                // Each pass waits 10 ms of real time for the result. That gives about 20 ms per
                // loop, with the looper's clock advanced 10 ms.
                Object result = task.get(10, TimeUnit.MILLISECONDS);
                // One more idle runs anything the job posted to the main thread just before it
                // finished.
                mainLooper.idle();
                return result;
            } catch (TimeoutException e) {
                if (System.nanoTime() > deadline) {
                    // Interrupting only asks the worker to stop, and the job may keep running in
                    // the background.
                    worker.interrupt();
                    throw e;
                }
            }
        }
    }

    /**
     * The param interface the host hands to {@code job}: the declared one, except where
     * YtbRequestParser narrows it (requestFeaturedList casts its IRequestParam to IRequestHomeParam).
     */
    static Class<?> paramType(String job, Method method) {
        if ("requestFeaturedList".equals(job)) {
            return com.ixvonex.extractor.base.ytb.model.param.IRequestHomeParam.class;
        }
        // Jobs have exactly one parameter, as jobMethod ensures.
        return method.getParameterTypes()[0];
    }

    /** {@code param} as one JSON object per job. */
    static List<JsonObject> params(String text, int jobCount) {
        List<JsonObject> out = new ArrayList<>();
        // An empty param gives every job an empty object.
        JsonElement root = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        if (root.isJsonArray()) {
            JsonArray array = root.getAsJsonArray();
            for (int i = 0; i < jobCount; i++) {
                // If the array is shorter than the job list, the remaining jobs get empty objects.
                // Non-object elements are also replaced by empty objects, and extra elements are
                // ignored. Example: [{"a":1}] for three jobs gives {"a":1}, {}, {}.
                JsonElement e = i < array.size() ? array.get(i) : null;
                out.add(e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject());
            }
        } else if (root.isJsonObject()) {
            for (int i = 0; i < jobCount; i++) {
                // One object for all jobs, each job getting its own copy.
                out.add(root.getAsJsonObject().deepCopy());
            }
        } else {
            // Primitives and JSON null land here.
            throw new IllegalArgumentException("param must be a JSON object or array: " + text);
        }
        return out;
    }

    /** The public one-param method of {@code YtbRequestParser} named {@code job}. */
    static Method jobMethod(String job) {
        // getMethods also includes inherited public methods. If several overloads match, the first
        // one returned is used.
        for (Method m : YtbRequestParser.class.getMethods()) {
            if (m.getName().equals(job) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())
                    && m.getParameterTypes()[0].isInterface()) {
                return m;
            }
        }
        throw new IllegalArgumentException("no job " + job + "; jobs: " + jobNames());
    }

    private static String jobNames() {
        TreeSet<String> names = new TreeSet<>();
        // Only methods declared by YtbRequestParser itself are listed, and the sorted set
        // collapses overloads to one name.
        for (Method m : YtbRequestParser.class.getMethods()) {
            if (m.getDeclaringClass() == YtbRequestParser.class && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isInterface()) {
                names.add(m.getName());
            }
        }
        names.add(SIGN_JOB);
        return String.join(", ", names);
    }

    private static JsonObject signAnswer(Object signFun) {
        // Sign answers carry only "data", with no "code" or "msg".
        JsonObject out = new JsonObject();
        out.add("data", JsonParams.toJson(signFun));
        return out;
    }
}
