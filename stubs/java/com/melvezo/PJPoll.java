// Plain stand-in for the Melvezo polls SDK (poll service, not rebuilt) for this project.
// The stand-in never produces a poll; tests may build one to drive the delegate callbacks.
package com.melvezo;

public class PJPoll {
    private final String id;
    private final String tag;

    public PJPoll(String id, String tag) {
        this.id = id;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "PJPoll[id=" + id + ", tag=" + tag + "]";
    }
}
