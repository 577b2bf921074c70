/*
 * Installs itself as the process-wide default uncaught-exception handler when constructed, keeping
 * the handler it replaced, and snapshots package and Build details from the application context.
 * When a thread dies with an uncaught throwable, it builds an ErrorLog with the local time, a
 * device report, the stack trace and the cause chain. It then stores the log through
 * AppRepositoryHelper, starts an ErrorLogSendTask, writes the message to logcat and passes the
 * throwable on to the earlier handler. Static helpers give other code the same device report and
 * fill an ErrorLog from a caught Exception.
 */
package kz.norvelor.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import kz.norvelor.async.ErrorLogSendTask;
import kz.norvelor.db.helpers.AppRepositoryHelper;
import kz.norvelor.entities.ErrorLog;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Default handler in place before this one; may be null, in which case uncaughtException stops
     * after its own logging.
     */
    private final Thread.UncaughtExceptionHandler mOldHandler;

    /**
     * Application instance from MyApplication.getInstance(); used for the package lookup and
     * handed to the send task.
     */
    private Context _context;

    /**
     * Build values copied by recoltInformations; they stay null, or 0 for Time, if the package
     * lookup throws, because every assignment sits inside the same try.
     */
    String ID ;
    String Model;
    String Product;
    String BuildTags;
    long Time ;
    String Type ;
    String User;


    /**
     * PackageInfo values, read once at construction and reused for every crash report.
     */
    String PackageName;

    String VersionName;
    String FilePath;
    String PhoneModel;
    String AndroidVersion;
    String Board;
    String Brand;
    String Device;
    String Display;
    String FingerPrint;
    String Host;

    /**
     * MyApplication's instance must already exist, because the context is taken from it here and
     * the package lookup runs on it.
     */
    public MyUncaughtExceptionHandler() {
        // Read before the set call below; read afterwards it would return this object, and
        // delegating to it would call back into this handler.
        this.mOldHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Defines itself as the new handler
        Thread.setDefaultUncaughtExceptionHandler(this);
        _context = MyApplication.getInstance();
        recoltInformations(_context);
    }


    /**
     * Free bytes on the data partition, found as available blocks times block size in long
     * arithmetic. For example, 1,000,000 blocks of 4096 bytes gives 4,096,000,000, which is too
     * large for an int.
     */
    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }
    /**
     * Same calculation without an instance; used by CreateInformationStringStatic.
     */
    public static long getAvailableInternalMemorySizeStatic() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Total size of the data partition, found as the block count times the block size.
     */
    public long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static long getTotalInternalMemorySizeStatic() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    /**
     * If getPackageInfo throws, the Build assignments are skipped as well, although they cannot
     * fail, because they sit in the same try.
     */
    void recoltInformations(Context ctx) {
        PackageManager Pactrg = ctx.getPackageManager();
        try {
            PackageInfo Information = Pactrg.getPackageInfo(ctx.getPackageName(), 0);
            VersionName = Information.versionName;
            PackageName = Information.packageName;
            FilePath = ctx.getFilesDir().getAbsolutePath();
            PhoneModel = Build.MODEL;
            AndroidVersion = Build.VERSION.RELEASE;
            Board = Build.BOARD;
            Brand = Build.BRAND;
            Device = Build.DEVICE;
            Display = Build.DISPLAY;
            FingerPrint = Build.FINGERPRINT;
            Host = Build.HOST;
            ID = Build.ID;
            Model = Build.MODEL;
            Product = Build.PRODUCT;
            BuildTags = Build.TAGS;
            Time = Build.TIME;
            Type = Build.TYPE;
            User = Build.USER;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    /**
     * Builds the report from any context without a handler instance. It reads Build and the
     * package again on each call and returns an empty string if the package lookup fails. Unlike
     * the instance version it writes no Model line.
     */
    public static String CreateInformationStringStatic(Context c) {
        String Information = "";
        try {
            PackageManager Pactrg = c.getPackageManager();
            PackageInfo info = Pactrg.getPackageInfo(c.getPackageName(),0);
            String VersionName = info.versionName;
            String PackageName = info.packageName;
            String FilePath = c.getFilesDir().getAbsolutePath();
            String PhoneModel = Build.MODEL;
            String AndroidVersion = Build.VERSION.RELEASE;
            String Board = Build.BOARD;
            String Brand = Build.BRAND;
            String Device = Build.DEVICE;
            String Display = Build.DISPLAY;
            String FingerPrint = Build.FINGERPRINT;
            String Host = Build.HOST;
            String ID = Build.ID;
            String Product = Build.PRODUCT;
            String BuildTags = Build.TAGS;
            long Time = Build.TIME;
            String Type = Build.TYPE;
            String User = Build.USER;
            // Each entry is a pipe, a label, the value and a newline, for example "|Brand : x"
            // followed by a line break.
            Information = "|Version : " + VersionName;
            Information += "\n";
            Information += "|Package : " + PackageName;
            Information += "\n";
            Information += "|FilePath : " + FilePath;
            Information += "\n";
            Information += "|Phone Model" + PhoneModel;
            Information += "\n";
            Information += "|Android Version : " + AndroidVersion;
            Information += "\n";
            Information += "|Board : " + Board;
            Information += "\n";
            Information += "|Brand : " + Brand;
            Information += "\n";
            Information += "|Device : " + Device;
            Information += "\n";
            Information += "|Display : " + Display;
            Information += "\n";
            Information += "|Finger Print : " + FingerPrint;
            Information += "\n";
            Information += "|Host : " + Host;
            Information += "\n";
            Information += "|ID : " + ID;
            Information += "\n";
            Information += "|Product : " + Product;
            Information += "\n";
            Information += "|Tags : " + BuildTags;
            Information += "\n";
            Information += "|Time : " + Time;
            Information += "\n";
            Information += "|Type : " + Type;
            Information += "\n";
            Information += "|User : " + User;
            Information += "\n";
            // Memory figures are raw byte counts, measured at the moment of the call.
            Information += "|Total Internal memory : " + getTotalInternalMemorySizeStatic();
            Information += "\n";
            Information += "|Available Internal memory : " + getAvailableInternalMemorySizeStatic();
            Information += "\n";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return Information;
    }

    /**
     * Device values come from the construction-time snapshot, while the two memory figures are
     * measured when the crash is handled.
     */
    private String CreateInformationString() {

        String Information = "|Version : " + VersionName;
        Information += "\n";
        Information += "|Package : " + PackageName;
        Information += "\n";
        Information += "|FilePath : " + FilePath;
        Information += "\n";
        Information += "|Phone Model" + PhoneModel;
        Information += "\n";
        Information += "|Android Version : " + AndroidVersion;
        Information += "\n";
        Information += "|Board : " + Board;
        Information += "\n";
        Information += "|Brand : " + Brand;
        Information += "\n";
        Information += "|Device : " + Device;
        Information += "\n";
        Information += "|Display : " + Display;
        Information += "\n";
        Information += "|Finger Print : " + FingerPrint;
        Information += "\n";
        Information += "|Host : " + Host;
        Information += "\n";
        Information += "|ID : " + ID;
        Information += "\n";
        Information += "|Model : " + Model;
        Information += "\n";
        Information += "|Product : " + Product;
        Information += "\n";
        Information += "|Tags : " + BuildTags;
        Information += "\n";
        Information += "|Time : " + Time;
        Information += "\n";
        Information += "|Type : " + Type;
        Information += "\n";
        Information += "|User : " + User;
        Information += "\n";
        Information += "|Total Internal memory : " + getTotalInternalMemorySize();
        Information += "\n";
        Information += "|Available Internal memory : " + getAvailableInternalMemorySize();
        Information += "\n";

        return Information;
    }

    /**
     * Fills only StackTrace and Cause of a log the caller supplies, and writes the message to
     * logcat. It does not set Information or LocalTime and does not store the log.
     */
    public static void setException(ErrorLog log, Exception e) {
        final StringWriter stackTrace = new StringWriter();
        final PrintWriter writer = new PrintWriter(stackTrace);
        e.printStackTrace(writer);
        // Throwable.printStackTrace already writes the "Caused by" sections, so this text holds
        // the whole chain.
        log.StackTrace = stackTrace.toString();

        // Each cause is printed into its own writer, so each appended chunk holds only that cause.
        Throwable cause = e.getCause();
        while (cause != null) {
            final StringWriter causeTrace = new StringWriter();
            cause.printStackTrace(new PrintWriter(causeTrace));
            // Cause starts null, so the first append builds on an empty string, and each chunk is
            // followed by a space. For a chain e to A to B, Cause becomes trace(A), a space,
            // trace(B), a space, and trace(A) already contains B.
            log.Cause = (log.Cause == null ? "" : log.Cause) + causeTrace.toString() + " ";
            cause = cause.getCause();
        }
        writer.close();
        // String.valueOf turns a null message into the text "null".
        Log.e("NORVELOR", String.valueOf(e.getMessage()));
    }

    /**
     * Runs on the thread that failed. The log is built and stored before delegating, so the
     * earlier handler runs last.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        //Safely log the exception so we can know what happened easily
        Date cDate = new Date();

        ErrorLog log = new ErrorLog();
        log.LocalTime = cDate;
        // Uses the fields filled in the constructor, so those fields must be set before the first
        // crash.
        log.Information = CreateInformationString();

        final StringWriter stackTrace = new StringWriter();
        final PrintWriter writer = new PrintWriter(stackTrace);
        throwable.printStackTrace(writer);
        log.StackTrace = stackTrace.toString();

        // Same walk of the cause chain as in setException; a throwable with no cause leaves Cause
        // null.
        Throwable cause = throwable.getCause();
        while (cause != null) {
            final StringWriter causeTrace = new StringWriter();
            cause.printStackTrace(new PrintWriter(causeTrace));
            log.Cause = (log.Cause == null ? "" : log.Cause) + causeTrace.toString() + " ";
            cause = cause.getCause();
        }
        writer.close();

        // Inserted before the send task starts; the task gets only the context, not this log
        // object.
        AppRepositoryHelper.insertErrorLog(log);
        new ErrorLogSendTask(_context).execute();
        Log.e("NORVELOR", String.valueOf(throwable.getMessage()));

        // Passing the unhandled exception on to the previous handler
        if (mOldHandler != null) {
            // Hands the throwable on so the earlier default handling still takes place; this is
            // skipped only when no handler was set before.
            mOldHandler.uncaughtException(thread, throwable);
        }


    }
}
