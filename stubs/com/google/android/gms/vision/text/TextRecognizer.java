// Stand-in for Google Vision's text recognizer: hands recognition on to the system's Tesseract command.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextRecognizer {
    private static final String TESSERACT = "/usr/bin/tesseract";

    private TextRecognizer() {
    }

    public boolean isOperational() {
        // Only checks that the Tesseract binary is executable, where the library reports whether
        // its own on-device detector is ready.
        return new File(TESSERACT).canExecute();
    }

    /** Runs Tesseract over the frame's bitmap and returns one block per non-empty Tesseract block. */
    public SparseArray<TextBlock> detect(Frame frame) {
        File png = null;
        try {
            png = File.createTempFile("frame", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                if (!frame.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IllegalStateException("could not write the frame as PNG");
                }
            }
            return parseTsv(runTesseract(png));
        } catch (IOException e) {
            throw new IllegalStateException("text recognition failed", e);
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    /**
     * Empty here, unlike the library, where it frees the detector's native resources.
     */
    public void release() {
    }

    private static String runTesseract(File png) throws IOException {
        Process process = new ProcessBuilder(TESSERACT, png.getPath(), "stdout", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        String tsv;
        try (InputStream in = process.getInputStream()) {
            tsv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("tesseract exited with " + exit);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while waiting for tesseract", e);
        }
        return tsv;
    }

    /**
     * Tesseract TSV columns: level, page_num, block_num, par_num, line_num, word_num,
     * left, top, width, height, conf, text. Level 2 rows are blocks, level 5 rows are words.
     */
    static SparseArray<TextBlock> parseTsv(String tsv) {
        Map<Integer, Rect> boxes = new LinkedHashMap<>();
        Map<Integer, Map<String, List<String>>> lines = new LinkedHashMap<>();
        for (String row : tsv.split("\r?\n")) {
            String[] cols = row.split("\t", -1);
            if (cols.length < 11 || !isNumber(cols[0])) {
                continue;
            }
            int level = Integer.parseInt(cols[0]);
            int block = Integer.parseInt(cols[2]);
            if (level == 2) {
                int left = Integer.parseInt(cols[6]);
                int top = Integer.parseInt(cols[7]);
                int width = Integer.parseInt(cols[8]);
                int height = Integer.parseInt(cols[9]);
                boxes.put(block, new Rect(left, top, left + width, top + height));
            } else if (level == 5 && cols.length > 11) {
                String word = cols[11].trim();
                if (!word.isEmpty()) {
                    String line = cols[3] + "/" + cols[4];
                    lines.computeIfAbsent(block, b -> new LinkedHashMap<>())
                            .computeIfAbsent(line, l -> new ArrayList<>())
                            .add(word);
                }
            }
        }
        SparseArray<TextBlock> result = new SparseArray<>();
        for (Map.Entry<Integer, Map<String, List<String>>> entry : lines.entrySet()) {
            List<String> text = new ArrayList<>();
            for (List<String> words : entry.getValue().values()) {
                text.add(String.join(" ", words));
            }
            Rect box = boxes.getOrDefault(entry.getKey(), new Rect());
            result.put(entry.getKey(), new TextBlock(String.join("\n", text), box));
        }
        return result;
    }

    private static boolean isNumber(String s) {
        return !s.isEmpty() && s.chars().allMatch(Character::isDigit);
    }

    public static class Builder {
        /**
         * The context is ignored in this stub, unlike the library, which uses it to set up the
         * detector.
         */
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
