/*
 * Scans the numeric directories under /proc, reading the uid from each status file and the name
 * from cmdline. It keeps the entries whose uid lies in the application uid range and whose name
 * isn't empty. A process that ends mid-read throws IOException and is skipped, so the result is a
 * snapshot that may miss processes.
 */
package com.brinedor.applock.process;

import android.os.Process;

import com.brinedor.applock.model.AndroidAppProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the running app processes from /proc, as ActivityManager no longer lists other apps'.
 */
public final class ProcessHelper {
    private ProcessHelper() {
    }

    /**
     * Each /proc/&lt;pid&gt; owned by an app uid, with its name from cmdline.
     */
    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
        // listFiles gives null when /proc can't be listed, and the result is then an empty list.
        File[] files = new File("/proc").listFiles();
        if (files == null) {
            return processes;
        }
        for (File dir : files) {
            // Only pid directories are all digits; entries such as self or meminfo are skipped.
            if (!dir.getName().matches("\\d+")) {
                continue;
            }
            try {
                int uid = readUid(new File(dir, "status"));
                String name = readFirstLine(new File(dir, "cmdline"));
                // cmdline separates arguments with NUL bytes and holds no newline, so the first
                // line is the whole command line, and the part before the first NUL is the name:
                // 'com.a.b:remote\0x' gives 'com.a.b:remote'.
                name = name == null ? "" : name.split("\0", 2)[0].trim();
                // A uid of -1, from a status file without a Uid: line, falls below the range and
                // is dropped.
                if (uid >= Process.FIRST_APPLICATION_UID && uid <= Process.LAST_APPLICATION_UID && !name.isEmpty()) {
                    processes.add(new AndroidAppProcess(name));
                }
            } catch (IOException e) {
                // the process ended while it was read
            }
        }
        return processes;
    }

    private static int readUid(File status) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(status))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("Uid:")) {
                    // The Uid: line lists real, effective, saved and filesystem uids, and the
                    // first is taken: 'Uid:\t10123\t10123\t10123\t10123' gives 10123.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        }
        return -1;
    }

    private static String readFirstLine(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return reader.readLine();
        }
    }
}
