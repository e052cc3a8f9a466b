package com.netease.pris.book.natives;

// Stand-in for the native Word (.doc) engine, which is not available: it parses no Word structure,
// it only picks the text runs (UTF-16LE and plain ASCII) out of the file's bytes, one paragraph per
// carriage return. Styles, tables, notes and pictures are lost; stray non-text runs may show up.

import com.netease.pris.book.bookmodel.BookFormatException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Book {

    // shortest run taken as text, in characters; shorter runs are most likely binary data
    private static final int MIN_WIDE_RUN = 16;
    private static final int MIN_ASCII_RUN = 20;

    private final String path;
    private final List<String> paragraphs = new ArrayList<String>();

    public Book(NEFile file) throws BookFormatException {
        path = file.getPath();
        byte[] data;
        InputStream in = null;
        try {
            in = file.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            throw new BookFormatException("cannot read " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Word keeps its text either as UTF-16LE or as 8-bit characters; the reading with more
        // text wins.
        List<String> wide = new ArrayList<String>();
        int wideChars = collectWide(data, 0, wide);
        List<String> wideOdd = new ArrayList<String>();
        int oddChars = collectWide(data, 1, wideOdd);
        if (oddChars > wideChars) {
            wide = wideOdd;
            wideChars = oddChars;
        }
        List<String> ascii = new ArrayList<String>();
        int asciiChars = collectAscii(data, ascii);
        paragraphs.addAll(wideChars >= asciiChars ? wide : ascii);
    }

    public String getPath() {
        return path;
    }

    public int getParagraphCount() {
        return paragraphs.size();
    }

    public String getParagraph(int index) {
        return paragraphs.get(index);
    }

    private static boolean isTextChar(char c) {
        return (c >= 0x20 && c < 0x7F) || c == '\r' || c == '\t'
                || (c >= 0x4E00 && c <= 0x9FFF) // CJK ideographs
                || (c >= 0x3000 && c <= 0x303F) // CJK punctuation
                || (c >= 0xFF00 && c <= 0xFFEF) // full-width forms
                || (c >= 0x2010 && c <= 0x2027); // dashes, quotes, ellipsis
    }

    private static int collectWide(byte[] data, int start, List<String> out) {
        int total = 0;
        StringBuilder run = new StringBuilder();
        for (int i = start; i + 1 < data.length; i += 2) {
            char c = (char) ((data[i] & 0xFF) | ((data[i + 1] & 0xFF) << 8));
            if (isTextChar(c)) {
                run.append(c);
            } else if (c == 0x07 || c == 0x0B || c == 0x0C) {
                // table cell end, line break, page break: they end a paragraph
                run.append('\r');
            } else if (c == 0x01 || (c >= 0x13 && c <= 0x15)) {
                // picture anchor and field marks inside the text: skipped
            } else {
                total += flush(run, MIN_WIDE_RUN, out);
            }
        }
        total += flush(run, MIN_WIDE_RUN, out);
        return total;
    }

    private static int collectAscii(byte[] data, List<String> out) {
        int total = 0;
        StringBuilder run = new StringBuilder();
        for (byte b : data) {
            char c = (char) (b & 0xFF);
            if ((c >= 0x20 && c < 0x7F) || c == '\r' || c == '\t') {
                run.append(c);
            } else {
                total += flush(run, MIN_ASCII_RUN, out);
            }
        }
        total += flush(run, MIN_ASCII_RUN, out);
        return total;
    }

    // a run long enough and holding a letter is split into paragraphs at carriage returns
    private static int flush(StringBuilder run, int min, List<String> out) {
        int taken = 0;
        if (run.length() >= min && hasLetter(run)) {
            for (String p : run.toString().split("\r")) {
                String text = p.trim();
                if (text.length() > 0) {
                    out.add(text);
                    taken += text.length();
                }
            }
        }
        run.setLength(0);
        return taken;
    }

    private static boolean hasLetter(CharSequence s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
