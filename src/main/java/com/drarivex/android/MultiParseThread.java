package com.drarivex.android;

/**
 * One fetch of one source. Subclasses override run() and read the source's slot number and URL.
 */
public class MultiParseThread extends Thread {
    protected int multiThreadNo;
    protected String Url;

    public MultiParseThread(int index, String url) {
        this.multiThreadNo = index;
        this.Url = url;
    }
}
