/*
 * Uploads one crash report on a background thread. It opens a POST connection to CrashReporter's
 * reportUrl, asks the reporter to build the JSON body with buildReport, writes the body and waits
 * for the response code. Failures are printed and dropped; nothing is retried or passed back.
 */
package com.calrorix;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class ReportTask implements Runnable {
    final CrashReporter reporter;
    final Exception exception;

    ReportTask(CrashReporter reporter, Exception e) {
        this.reporter = reporter;
        this.exception = e;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        DataOutputStream outStream = null;
        try {
            URL url = new URL(reporter.reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            // 50 seconds applies only to connecting; no read timeout is set here.
            connection.setConnectTimeout(50000);
            connection.setRequestProperty("Content-Type",
                    "application/json");
            connection.setRequestProperty("charset", "utf-8");
            connection.setUseCaches(false);
            outStream = new DataOutputStream(connection.getOutputStream());
            // The body is built only after getOutputStream has connected, so when the server
            // cannot be reached buildReport never runs.
            String params = reporter.buildReport(exception);
            outStream.writeBytes(params);
            outStream.flush();
            // Reading the response code completes the exchange; the code itself is ignored.
            connection.getResponseCode();

        }catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(outStream != null) {
                try{
                    outStream.close();
                }catch(IOException e) {
                }
            }
            if(connection != null) connection.disconnect();
        }
    }
}
