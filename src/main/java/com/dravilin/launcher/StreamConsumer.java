package com.dravilin.launcher;

import com.dravilin.util.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a stream of the launched program to its end, so that the program never blocks on it,
 * and hands each line to Trace.
 */
class StreamConsumer extends Thread {
    private InputStream is;

    public StreamConsumer(InputStream is) {
        this.is = is;
    }

    public void run() {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null) {
                Trace.info(line);
            }
            br.close();
        }
        catch (IOException e) {
            Trace.exception(e);
        }
    }
}
