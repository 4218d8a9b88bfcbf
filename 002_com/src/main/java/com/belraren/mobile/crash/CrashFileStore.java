/*
 * Static helpers for the crash handler and the crash reporter. saveCrashReport serializes a
 * Throwable into a timestamped file under the app's external files directory, and loadCrashReports
 * reads those files back and deletes them. Both methods build the directory path the same way, and
 * the shared CRASH_DIR_NAME file-name prefix is how the loader recognises the saver's files. The
 * other methods check process identity and handler state, read the app version, and kill the
 * process.
 */
package com.belraren.mobile.crash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.config.StorageConfig;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CrashFileStore {
    private static final String TAG = "CrashFileStore";

    // make sure that you know what you have done if you want to change CRASH_DIR_NAME.
    private static final String CRASH_DIR_NAME = "crash_report";

    /**
     * Class name compared against by isDefaultHandler to recognise the platform runtime's own
     * uncaught-exception handler.
     */
    private static final String RUNTIME_HANDLER_CLASS_NAME = "com.android.internal.os.RuntimeInit$UncaughtHandler";
    private static final String crashDirName = StorageConfig.getInstance().getLogDir().toString();

    /**
     * Throwing here stops the class from being instantiated even by reflection, so only its static
     * methods are used.
     */
    private CrashFileStore() {
        throw new RuntimeException("Stub!");
    }

    /**
     * Returns true only when a running process has this process's pid and that process's name
     * equals the package name. Any exception, including a null process list, yields false.
     */
    static boolean isMainProcess(Context context) {
        try {
            ActivityManager actMgr = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE
            );

            List<ActivityManager.RunningAppProcessInfo> processes = actMgr
                    .getRunningAppProcesses();
            String pkgName = context.getPackageName();
            int pid = android.os.Process.myPid();

            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    if (pkgName.equals(process.processName)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {}

        return false;
    }

    /**
     * Returns null when the directory is missing or cannot be listed; otherwise it returns a list,
     * possibly empty, of every file that deserialized to a Throwable.
     */
    static List<Throwable> loadCrashReports(Context context) {
        List<Throwable> throwables = null;
        File dir = new File(
                context.getExternalFilesDir(null),
                crashDirName);

        if (dir.exists()) {
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Only names that begin with the prefix saveCrashReport writes are taken, so
                    // other files in the same directory are left alone.
                    return pathname.getName().startsWith(CRASH_DIR_NAME);
                }
            });

            if (files == null) {
                return throwables;
            }

            throwables = new ArrayList<>();
            for (File file : files) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    //load throwable object from file
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);

                    Object obj = ois.readObject();
                    // Objects that are not Throwables are skipped, and read or deserialization
                    // failures are swallowed, so one bad file does not stop the rest.
                    if (obj != null && Throwable.class.isInstance(obj)) {
                        Throwable throwable = (Throwable) obj;
                        throwables.add(throwable);
                    }
                } catch (Exception exception) {
                } finally {
                    try {
                        //close input stream.
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        //close input stream.
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (IOException e) {
                    }
                    // The file is deleted whether or not it loaded, so each saved report is handed
                    // out at most once.
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
        }
        return throwables;
    }

    /**
     * Returns the package's versionName, or null when the lookup throws or yields no info.
     */
    static String getAppVersion(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
        } catch (RuntimeException | PackageManager.NameNotFoundException e) {
            return null;
        }

        if (packageInfo == null) return null;
        return packageInfo.versionName;
    }

    static void saveCrashReport(Context context, Throwable throwable) {
        FileOutputStream fos = null;
        // The name has second resolution, so two saves within the same second get the same file
        // name and the later one overwrites the earlier.
        String formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.US).format(new Date(System.currentTimeMillis()));
        ObjectOutputStream oos = null;
        File dir = new File(
                context.getExternalFilesDir(null),
                crashDirName);
        // The directory is created on first save so the FileOutputStream below can open the file.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, CRASH_DIR_NAME + formatTime);
        try {
            // save throwable object to file
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            // Any failure while writing, such as a Throwable that cannot be serialized, is
            // swallowed so saving never throws out of a crash handler.
            oos.writeObject(throwable);
            oos.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (oos != null) {
                    oos.close();
                }
            } catch (IOException e) {
            }
        }

    }

    //whether default handler is set.
    static boolean isDefaultHandler(Thread.UncaughtExceptionHandler h) {
        // Matches by class name only, so any handler of that runtime class counts as the default.
        final String cls = h.getClass()
                            .getName();
        return RUNTIME_HANDLER_CLASS_NAME.equals(cls);
    }

    //kill process
    static void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
        // Runs only if killProcess returns without ending the process; it forces the JVM to exit
        // with status 10.
        System.exit(10);
    }

    //whether handler on stack
    static boolean isHandlerOnStack(Thread.UncaughtExceptionHandler handler) {
        if (handler == null) {
            return false;
        }

        String name = handler.getClass()
                             .getName();

        // Looks for a frame of the handler class's uncaughtException method, which is true only
        // while that handler is running on this thread.
        StackTraceElement[] stackTrace = Thread.currentThread()
                                               .getStackTrace();
        for (StackTraceElement element : stackTrace) {
            if (name.equals(element.getClassName()) && "uncaughtException".equals(element
                    .getMethodName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Throws with the message text, or the string "null" when message is null; otherwise it
     * returns obj unchanged.
     */
    static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            throw new RuntimeException(String.valueOf(message));
        }
        return obj;
    }
}
