package com.brinedor.applock.activity;

import static org.junit.Assert.fail;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Real processes of app uids on this machine, named like Android app processes, so that
 * ProcessHelper finds them in /proc; and the host's part of killBackgroundProcesses, which ends
 * them. Starting processes under another uid needs root, as CI and the developers have.
 */
public final class HostApps {
    private static final List<Process> PROCESSES = new ArrayList<Process>();
    private static final List<String> NAMES = new ArrayList<String>();
    /** False for a host that leaves the processes running. */
    static boolean killable = true;

    private HostApps() {
    }

    public static void start(String processName, int uid) throws Exception {
        Process process = new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups",
                "bash", "-c", "exec -a " + processName + " sleep 600").start();
        PROCESSES.add(process);
        NAMES.add(processName);
        File cmdline = new File("/proc/" + process.pid() + "/cmdline");
        for (int i = 0; i < 500; i++) {
            if (cmdline.exists() && new String(Files.readAllBytes(cmdline.toPath()), StandardCharsets.UTF_8).startsWith(processName)) {
                return;
            }
            Thread.sleep(10);
        }
        fail("process " + processName + " did not start");
    }

    /** Ends the processes of the package, as the host does on killBackgroundProcesses. */
    static void kill(String packageName) throws InterruptedException {
        for (int i = 0; killable && i < NAMES.size(); i++) {
            if (NAMES.get(i).split(":")[0].equals(packageName)) {
                PROCESSES.get(i).destroyForcibly().waitFor();
            }
        }
    }

    public static void stopAll() throws InterruptedException {
        for (Process process : PROCESSES) {
            process.destroyForcibly().waitFor();
        }
        PROCESSES.clear();
        NAMES.clear();
        killable = true;
    }

    @Implements(ActivityManager.class)
    public static class KillingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            try {
                kill(packageName);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
