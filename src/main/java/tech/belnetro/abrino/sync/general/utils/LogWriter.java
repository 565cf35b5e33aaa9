/*
 * Creates files under an abrino/log folder on external storage, making the folder first if it is
 * missing. Each method opens its file in append mode, so existing content is kept.
 * writeLogServerResponse adds a "</br>" marker to ReadFileList.txt, and any I/O error is only sent
 * to Log.i.
 */
package tech.belnetro.abrino.sync.general.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;

public class LogWriter {

    /**
     * The field is public, static and not final, so reassigning it changes the folder used by
     * every later write.
     */
    public static String filePathCategory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/abrino/log/";

    public static void writeLog(String log) {
        File directory;
        File file;
        directory = new File(filePathCategory);
        file = new File(filePathCategory, "log.txt");

        // mkdirs also creates missing parent folders. If it fails, the problem shows up as the
        // FileWriter exception caught below.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        try {
            FileWriter fWriter = new FileWriter(file, true);
            fWriter.flush();
            fWriter.close();
        } catch (Exception e) {
            Log.i("TAG", e.getMessage());
        }
    }

    public static void writeLogServerResponse(String log) {
        File directory;
        File file;
        directory = new File(filePathCategory);
        file = new File(filePathCategory, "ReadFileList.txt");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try {
            FileWriter fWriter = new FileWriter(file, true);
            fWriter.append("</br>");
            fWriter.flush();
            fWriter.close();
        } catch (Exception e) {
            Log.i("TAG", e.getMessage());
        }
    }
}
