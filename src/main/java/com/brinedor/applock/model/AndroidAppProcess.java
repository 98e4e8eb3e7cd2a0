package com.brinedor.applock.model;

/**
 * A running process of an app, as read from /proc.
 */
public class AndroidAppProcess {
    private final String name;

    public AndroidAppProcess(String name) {
        this.name = name;
    }

    /** The process name up to any ':' of a sub-process. */
    public String getPackageName() {
        return name.split(":")[0];
    }
}
