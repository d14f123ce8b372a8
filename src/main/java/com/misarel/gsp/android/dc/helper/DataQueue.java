/*
 * The events waiting to be sent, as JSON strings in the order they came. New entries live in
 * memory until flushToFile appends them to a file in the app's files dir, so that what was flushed
 * and not yet sent is loaded again by the next run. The sender thread, the flush timer and the
 * callers share one queue, so every method holds its lock.
 */
package com.misarel.gsp.android.dc.helper;

import android.content.Context;

import com.misarel.gsp.android.dc.utils.HeLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DataQueue {

    private static final String FILE_NAME = "gsp_dc_queue";
    private static final int SEND_SIZE = 50;

    private final File file;
    private final LinkedList<Entry> entries = new LinkedList<Entry>();
    private long nextIndex = 0;
    /**
     * The entries up to this index are in the file.
     */
    private long lastInFile = -1;

    public DataQueue(Context context) {
        file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    push(line);
                }
            } catch (IOException e) {
                HeLog.e("[DataQueue] ", "Unable to read " + file, e);
            }
        }
        lastInFile = nextIndex - 1;
    }

    public synchronized void push(String data) {
        entries.add(new Entry(data, nextIndex++));
    }

    public synchronized void flushToFile() {
        List<Entry> pending = new ArrayList<Entry>();
        for (Entry entry : entries) {
            if (entry.index > lastInFile) {
                pending.add(entry);
            }
        }
        if (!pending.isEmpty() && write(pending, true)) {
            lastInFile = entries.getLast().index;
        }
    }

    public synchronized boolean hasData() {
        return !entries.isEmpty();
    }

    /**
     * The oldest entries, at most 50.
     */
    public synchronized List<Entry> getSendData() {
        return new ArrayList<Entry>(entries.subList(0, Math.min(SEND_SIZE, entries.size())));
    }

    /**
     * Removes every entry up to and including index, and rewrites the file when some were in it.
     */
    public synchronized void delSendData(long index) {
        boolean inFile = false;
        while (!entries.isEmpty() && entries.getFirst().index <= index) {
            inFile |= entries.removeFirst().index <= lastInFile;
        }
        if (inFile) {
            List<Entry> kept = new ArrayList<Entry>();
            for (Entry entry : entries) {
                if (entry.index <= lastInFile) {
                    kept.add(entry);
                }
            }
            write(kept, false);
        }
    }

    private boolean write(List<Entry> lines, boolean append) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            for (Entry entry : lines) {
                writer.write(entry.data);
                writer.write('\n');
            }
            return true;
        } catch (IOException e) {
            HeLog.e("[DataQueue] ", "Unable to write " + file, e);
            return false;
        }
    }

    public static class Entry {
        public final String data;
        public final long index;

        Entry(String data, long index) {
            this.data = data;
            this.index = index;
        }
    }
}
