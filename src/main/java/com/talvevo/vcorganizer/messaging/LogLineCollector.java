/*
 * Starts logcat, then copies each output line into owner.lines while holding fragment.writeLock;
 * any failure is only logged, and the process is destroyed however the run ends.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the device log line by line into the acquisition buffer until it is stopped.
 */
class LogLineCollector implements Runnable {
    final LogAcquisitionRunnable owner;
    final LogTabFragment fragment;

    LogLineCollector(LogAcquisitionRunnable owner, LogTabFragment fragment) {
        this.owner = owner;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Process process = null;
        try {
            // The -d flag makes logcat dump the current log and exit, so reading ends at end of
            // stream even without a stop.
            process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while (!owner.stopped && (line = reader.readLine()) != null) {
                // Released in finally so a failed add never leaves the lock held.
                fragment.writeLock.acquire();
                try {
                    owner.lines.add(line);
                } finally {
                    fragment.writeLock.release();
                }
            }
        } catch (Exception ex) {
            Logger.log("LogLineCollector Error:" + ex.getMessage());
        } finally {
            if (process != null)
                process.destroy();
        }
    }
}
