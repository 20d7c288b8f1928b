/*
 * Opens the asset libcompatv3.jar, decompresses it as gzip, decodes the result as UTF-8 text and
 * returns, in file order, each line containing the filter string.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Reads the lines of a gzipped asset that contain the given filter text.
 */

public class CompatV3Reader {
    public static ArrayList<String> readMatchingLines(Context context, String Filter) {
        BufferedReader bReader = null;
        ArrayList<String> result = new ArrayList<>();
        try {
            // Any IOException, from a missing asset, a bad gzip header or a failed read, lands in
            // the empty catch, and the lines collected so far, possibly none, are returned.
            bReader = new BufferedReader(new InputStreamReader(
                    new GZIPInputStream(context.getAssets()
                            .open("libcompatv3.jar")),
                    "UTF-8"));

            String line = bReader.readLine();
            while (line != null) {
                // Case-sensitive substring test; an empty filter matches every line.
                if (line.toString().contains(Filter)) {
                    // add each matching line to the result list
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
