package com.obrilia.media.lrc;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads .lrc lyrics: lines like "[01:02.50]text", a line may carry several times
 * ("[00:10.00][01:10.00]text"). Tag lines ("[ti:...]", "[ar:...]") and lines without a time are
 * left out. The rows come sorted by time.
 */
public class LrcParser {

    private static final Pattern TIME = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    private LrcParser() {
    }

    public static List<LrcRow> getLrcRows(BufferedReader reader) {
        List<LrcRow> rows = new ArrayList<LrcRow>();
        if (reader == null) {
            return rows;
        }
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                rows.addAll(parseLine(line));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing more to read
            }
        }
        Collections.sort(rows);
        return rows;
    }

    /**
     * The rows of one line: one per time at its start.
     */
    static List<LrcRow> parseLine(String line) {
        List<LrcRow> rows = new ArrayList<LrcRow>();
        Matcher m = TIME.matcher(line.trim());
        int end = 0;
        List<String> stamps = new ArrayList<String>();
        List<Long> times = new ArrayList<Long>();
        while (m.find() && m.start() == end) {
            long minutes = Long.parseLong(m.group(1));
            long seconds = Long.parseLong(m.group(2));
            long millis = 0;
            if (m.group(3) != null) {
                String fraction = m.group(3);
                // "5" is 500 ms, "50" is 500 ms, "500" is 500 ms
                millis = Long.parseLong(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
            }
            stamps.add(m.group().substring(1, m.group().length() - 1));
            times.add((minutes * 60 + seconds) * 1000 + millis);
            end = m.end();
        }
        if (times.isEmpty()) {
            return rows;
        }
        String text = line.trim().substring(end);
        for (int i = 0; i < times.size(); i++) {
            rows.add(new LrcRow(stamps.get(i), times.get(i), text));
        }
        return rows;
    }
}
