/*
 * Collects, in file order, each line of the asset libcompatv5.jar, read as gzip-compressed UTF-8
 * text, that contains the filter.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class CompatV5Reader {
    public static ArrayList<String> readMatchingLines(Context context, String Filter) {
        BufferedReader bReader = null;
        ArrayList<String> result = new ArrayList<>();
        try {
            // Any IOException here or while reading is caught and ignored, so the list returned
            // may be empty or hold only the lines read before the failure.
            bReader = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(context.getAssets()
                            .open("libcompatv5.jar")),
                    "UTF-8"));

            String line = bReader.readLine();
            while (line != null) {
                // Matching is case-sensitive; a null filter throws NullPointerException, which is
                // not caught.
                if (line.toString().contains(Filter)) {
                    result.add(new String(line.toString()));
                }
                line = bReader.readLine();
            }
        } catch (IOException ex) {
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }
}
