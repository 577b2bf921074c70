package kz.norvelor.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kz.norvelor.core.MyApplication;

public final class FileUtil {

    private FileUtil() {
    }

    public static String combine(String dir, String name) {
        return new File(dir, name).getPath();
    }

    /**
     * Does nothing for a null or empty path, or when the file is missing.
     */
    public static void delete(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Overwrites any existing file; the folder must exist.
     */
    public static void save(byte[] content, String path) throws IOException {
        FileOutputStream fos = new FileOutputStream(path, false);
        try {
            fos.write(content);
        } finally {
            fos.close();
        }
    }

    public static String getFileNameWithoutExtension(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void createNoMediaFile(String dir) {
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new empty .jpg in the external cache dir, which res/xml/provider_paths exposes to the
     * FileProvider.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                MyApplication.getInstance().getExternalCacheDir());
    }
}
