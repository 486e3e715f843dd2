/*
 * Sends crash reports to a configured endpoint in the background. getInstance lazily creates one
 * reporter, whose constructor picks the upload URL from AppConfig or a fixed default. report wraps
 * throwables, asks CollectionController whether the message may be uploaded, and starts a new
 * thread running ReportTask. ReportTask calls back into buildReport to assemble the JSON body. The
 * URL lives in a static field that ReportTask reads.
 */
package com.calrorix;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.HeaderParam;
import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.android.contacts.common.util.AppUtil;
import com.calrorix.android.contacts.common.util.SharedPrefUtil;
import com.calrorix.android.contacts.common.util.SysInfoUtil;
import com.calrorix.sdk.collection.CollectionController;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class CrashReporter {

    private static CrashReporter instance;

    public static final String TAG = "CrashReporter";

    static String reportUrl;

    /**
     * The "error"/"error" config entry overrides the built-in endpoint; with no appContext or an
     * empty value the default address is used.
     */
    private CrashReporter() {
        String config = "";
        if(ComManager.appContext != null) {
            AppConfig appConfig = new AppConfig(ComManager.appContext);
            config = appConfig.get("error", "error");
        }
        if(TextUtils.isEmpty(config)) {
            reportUrl = "https://err2.vendor.example/exception.php";
        }else {
            reportUrl = config;
        }
    }

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public void report(Throwable t) {
        // new Exception(t) takes t.toString() as its message, e.g.
        // "java.lang.IllegalStateException: bad", so that string is what the upload gate and
        // crash_reason see; a null t gives a null message.
        report(new Exception(t));
    }

    public void report(Exception e) {
        // When CollectionController refuses the message, nothing is sent and no thread is started.
        if(!CollectionController.INSTANCE.canUploadException(e.getMessage())) {
            return;
        }
        try {
            // Each accepted report gets its own thread, so building and uploading run off the
            // caller's thread.
            new Thread(new ReportTask(this, e)).start();
        }catch(Exception any) {
            any.printStackTrace();
        }
    }

    /**
     * Runs on the ReportTask thread and returns the report as a JSON string.
     */
    String buildReport(Exception e) {
        CrashReport report = CrashReport.fromDevice();
        report.setProcessId(android.os.Process.myPid() + "")
                .setCrashReason(e.getMessage())
                .setImei(DataBus.DID)
                .setTs(HeaderParam.getTedSdk());
        try {
            // The cause's trace is logged: report(Throwable) wraps the throwable as the cause. An
            // exception passed in directly without a cause logs its own trace.
            report.setCrashLog(stackTraceToString(e.getCause() != null ? e.getCause() : e));
        }catch (IOException any) {
            any.printStackTrace();
        }
        if(ComManager.appContext != null) {
            // The DataBus.DID value is replaced by SysInfoUtil's IMEI only when it is empty and an
            // app context exists; process name and start time also need that context and stay
            // unset without it.
            if(TextUtils.isEmpty(report.getImei())) {
                report.setImei(SysInfoUtil.getIMEI(ComManager.appContext));
            }
            report.setProcessName(AppUtil.getCurProcessName(ComManager.appContext));
            SharedPrefUtil prefUtil = SharedPrefUtil.getInstance(ComManager.appContext);
            report.setStartTime(prefUtil.getAppStartTime());
        }
        return report.toJson().toString();
    }

    private String stackTraceToString(Throwable tr) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            tr.printStackTrace(new PrintStream(out));
        } finally {
            // Closing a ByteArrayOutputStream has no effect on its buffer, so toString still
            // returns the printed trace.
            out.close();
        }
        return out.toString();
    }
}
