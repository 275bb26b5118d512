package com.drarivex.android;

/**
 * Waits for a round of MultiParseThread fetches. Subclasses override run() and join the threads.
 */
public class MultiJoinThread extends Thread {
    protected MultiParseThread [] multiThread;

    public MultiJoinThread(MultiParseThread [] multiThread) {
        this.multiThread = multiThread;
    }
}
