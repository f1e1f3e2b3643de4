package net.cachapa.libra.data;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.cachapa.libra.business.entity.Value;
import net.cachapa.libra.util.DateHelper;
import net.cachapa.libra.util.UnitManager;

public class FileManager {
    /**
     * Accepts "yyyy-MM-dd HH:mm:ss" first, then a date alone, taken at noon. Any other text throws
     * IllegalArgumentException, which readValues reports with its line number. Both formats use
     * the default locale and time zone.
     */
    private static long parseDate(String date) {
        // Try to parse date with time or just date, if it fails.
        Date d;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e1) {
            try {
                d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " 12:00:00");
            } catch (Exception e2) {
                throw new IllegalArgumentException("Malformed date string: " + date);
            }
        }
        return d.getTime();
    }

    public static List<String> listCsvFiles(Context context) throws IOException {
        // Queries the shared media index, so files show up only after they are scanned.
        // writeValues requests that scan for each file it writes.
        Uri uri = MediaStore.Files.getContentUri("external");

        // Query all csv files from media provider
        String[] projection = new String[] {MediaStore.Files.FileColumns.DATA};
        String selection = MediaStore.Files.FileColumns.DATA + " like ? ";
        String[] selectionArgs = new String[] {"%.csv"};
        // The provider already sorts by path. The Collections.sort below sorts again in
        // case-sensitive String order.
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATA);

        // Compile list of csv files
        LinkedList<String> files = new LinkedList<>();
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            files.add(cursor.getString(0));
            cursor.moveToNext();
        }

        // Close cursor
        cursor.close();

        // Sort list alphabetically
        Collections.sort(files);

        return files;
    }

    /**
     * Reads the format written by writeValues: date;weight;weight trend;body fat;body fat
     * trend;comment. The trend columns are never read. All results are stored in kg.
     */
    public static List<Value> readValues(Context context, Reader reader) throws Exception {
        UnitManager unitManager = UnitManager.getInstance(context);
        ArrayList<Value> values = new ArrayList<Value>();
        // Until a "#...Units..." line appears, numbers are taken to be in the user's current
        // weight unit.
        boolean inKg = unitManager.isMetricWeight();

        BufferedReader buff = new BufferedReader(reader);
        int linenr = 0;
        try {
            String line = null;

            while ((line = buff.readLine()) != null) {
                // Counts every physical line from 1, blank and comment lines included, so error
                // messages match a text editor.
                linenr++;

                // Skip empty lines
                if (line.trim().equals("")) {
                    continue;
                }

                // If line is comment
                if (line.startsWith("#")) {
                    if (line.contains("Units")) {
                        // Any Units line that lacks "kg" switches reading to pounds, including in
                        // the middle of the file.
                        inKg = line.contains("kg");
                    }

                    continue;
                }

                // If line contains data, read it
                String[] fields = line.split(";");
                long time = parseDate(fields[0]);
                float weight = Float.valueOf(fields[1]);
                if (!inKg) {
                    // If unit is not metric, convert to metric
                    weight = UnitManager.lbsToKg(weight);
                }
                Value value = new Value(time, weight);

                // parse bodyfat if present (assume it's in the same unit as weight)
                if (fields.length > 3 && !fields[3].isEmpty()) {
                    float bodyfat = Float.valueOf(fields[3]);
                    if (!inKg) {
                        // If unit is not metric, convert to metric
                        bodyfat = UnitManager.lbsToKg(bodyfat);
                    }
                    value.setFat(bodyfat);
                }

                // Read comment up to end of line (includes any unread fields)
                if (fields.length > 5) {
                    int index = 0;
                    for (int i = 0; i < 5; i++) {
                        index += fields[i].length() + 1;
                    }
                    value.setComment(line.substring(index));
                }

                values.add(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Line " + linenr + ": " + e.getLocalizedMessage());
        } finally {
            // Also closes the Reader passed in by the caller.
            buff.close();
        }

        return values;
    }

    public static List<Value> readValues(Context context, String path) throws Exception {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException("File does not exist: " + file.getCanonicalPath());
        }
        if (!file.isFile()) {
            throw new IllegalArgumentException("Should not be a directory: " + file.getCanonicalPath());
        }
        // A file without write permission is rejected even though it is only read.
        if (!file.canWrite()) {
            throw new IllegalArgumentException("File cannot be written: " + file.getCanonicalPath());
        }

        return readValues(context, new FileReader(file));
    }

    public static void writeValues(Context context, List<Value> values, File file) throws IOException {
        // Open file
        // Fails fast if the directory does not exist
        file.createNewFile();

        if (!file.isFile()) {
            throw new IOException("Should not be a directory: " + file);
        }
        if (!file.canWrite()) {
            throw new IOException("File cannot be written: " + file);
        }

        // FileWriter truncates an existing file.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        UnitManager unitManager = UnitManager.getInstance(context);
        try {
            // Write version
            writer.write("#Version:5\n");
            // Write units
            writer.write("#Units:" + unitManager.getWeightUnit() + "\n");
            writer.write("\n");
            writer.write("#date;weight;weight trend;body fat;body fat trend;comment\n");

            // Write values one at a time
            StringBuilder stringBuilder = new StringBuilder();
            for (Value value : values) {
                // Delete previous line
                stringBuilder.delete(0, stringBuilder.length());

                stringBuilder.append(DateHelper.toString(value.getTime())).append(";").
                        append(unitManager.toLocaleWeight(value.getWeight())).append(";").
                        append(unitManager.toLocaleWeight(value.getWeightTrend())).append(";");

                if (value.isFatSet()) {
                    stringBuilder.append(unitManager.toLocaleWeight(value.getFat()));
                    stringBuilder.append(";");
                    stringBuilder.append(unitManager.toLocaleWeight(value.getFatTrend()));
                    stringBuilder.append(";");
                } else {
                    // Two empty fields keep the comment in column 5, e.g. "D;70;69;;;note", which
                    // is where readValues looks for it.
                    stringBuilder.append(";;");
                }
                if (value.isCommentSet()) {
                    stringBuilder.append(value.getComment());
                }
                stringBuilder.append("\n");
                writer.write(stringBuilder.toString());
            }
        } finally {
            writer.close();

            // Notify the media scanner about the new file
            try {
                // Runs in finally, so it also runs after a failed write. Without the scan,
                // listCsvFiles would not see the new file.
                MediaScannerConnection.scanFile(context,
                        new String[] {file.getAbsolutePath()},
                        new String[] {"text/csv"}, null);
            } catch (Exception e) {
                // Don't fail the write operation if scanning fails
                e.printStackTrace();
            }
        }

    }
}
