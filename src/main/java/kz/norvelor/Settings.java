/*
 * Holds process-wide configuration as static fields. Fixed constants cover field and row
 * delimiters, photo size limits and on-device file locations; the non-final fields start as null
 * or zero until they are assigned at run time. PROVIDER and SUPPLIERS are shared with the login
 * screen, which reads the supplier list and overwrites PROVIDER with the stored or chosen supplier
 * code.
 */
package kz.norvelor;

import java.util.List;

import kz.norvelor.entities.vo.Supplier;

public class Settings {

    /**
     * Null until assigned; AboutActivity shows this value as the device identifier.
     */
    public static String DEVICE_ID;

    public static final short DEFAULT_METER_PRECISION = 8;                  // Точность по умолчанию

    public static final char FIELD_DELIMITER = '\t';                        // Разделитель полей
    public static final char ROW_DELIMITER = '\n';                          // Разделитель строк

    public static String DATABASE_PATH;
    public static String APP_DATABASE_PATH = "/data/data/kz.norvelor/databases/App.sqlite";

    public static String APP_FILENAME;

    public static final String SAVE_APP_FILE_PATH = "/data/data/kz.norvelor/databases/";
    public final static String PHOTO_DIR = "/data/data/kz.norvelor/databases/photo";
    public final static String PHOTO_EXTENSION = ".jpg";
    public final static int PHOTO_WIDTH = 800;
    public final static int PHOTO_HEIGHT = 640;
    public final static int PHOTO_JPEG_MIN_QUALITY = 70;
    /**
     * 400 * 1024 = 409,600 bytes.
     */
    public final static int PHOTO_JPEG_MAX_SIZE = 400 * 1024; // 400 KB

    public static String SERVER_NAME;
    public static String SERVICE_API;
    public static int SERVER_PORT;


    /**
     * Default supplier code: AuthActivity falls back to it when no valid code is stored and
     * replaces it with the stored or spinner-selected code, and AboutActivity compares it to
     * decide which logo to show.
     */
    public static String PROVIDER = "test_main";
    /**
     * AuthActivity calls size() on this list with no null check, so it must be filled before that
     * screen is created.
     */
    public static List<Supplier> SUPPLIERS;

    public static String UPDATE_FTP_SERVER_NAME;
    public static int UPDATE_FTP_SERVER_PORT;
    public static String UPDATE_FTP_SERVER_USERNAME;
    public static String UPDATE_FTP_SERVER_PASSWORD;

    public static final String SERVICE_USERNAME = "mobile";
    public static final String SERVICE_PASSWORD = "SERVICE_PASSWORD_PLACEHOLDER";

    public static int MIDDLE_MONTH_VALUE_MULTIPLIER;

}
