/*
 * Maps file names to absolute paths in a process-wide concurrent map so that files in the music
 * directory can be found again. Loading the class indexes the music directory's current contents,
 * keyed by each file's bare name. putFile and putName add entries keyed by the last path segment
 * of a URL or path. Lookups go through normalizeKey, which hashes the name to MD5 before reading
 * the map, and getFile also checks that the cached path is still in the music directory before
 * returning it.
 */
package app.cache;

import app.config.StorageConfig;
import app.log.Md5Utils;
import app.log.StringUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class FileCache {
    /**
     * Static, so every caller in the process shares these entries.
     */
    private static ConcurrentHashMap<String, String> pathMap = new ConcurrentHashMap();
    private static FileCache instance = new FileCache();

    static {
        // Runs once, on first use of the class, so StorageConfig.initDirectories must already have
        // set the music directory or indexFiles receives null.
        initCache();
    }

    public static FileCache getInstance() {
        return instance;
    }

    public static void initCache() {
        indexFiles(StorageConfig.getInstance().getMusicDir());
    }

    /**
     * Null or empty names become "" without hashing; any other name becomes its MD5 digest from
     * Md5Utils.
     */
    public static String normalizeKey(String name) {
        if (StringUtils.isEmpty(name)) return "";
        return Md5Utils.md5OfString(name);
    }

    public static String getCachedPath(String name) {
        return pathMap.get(normalizeKey(name));
    }

    public static String getFileName(String url) {
        int p = url.lastIndexOf("/");
        if (p != -1) {
            return url.substring(p + 1);
        }
        return "";
    }

    private boolean exists(File file) {
        if (file.exists()) return true;
        return false;
    }

    /**
     * Only direct children are listed, subdirectories included, and keys are bare names, not
     * hashes; a null result from listFiles is caught by the isEmpty check.
     */
    public static void indexFiles(File cacheDir) {
        if (!cacheDir.exists()) return;
        File[] files = cacheDir.listFiles();
        if (!StringUtils.isEmpty(files)) {
            for (int i = 0; i < files.length; i++) {
                pathMap.put(files[i].getName(), files[i].getAbsolutePath());
            }
        }
    }

    /**
     * URLs without a final name segment are skipped, and an existing entry with the same name is
     * overwritten.
     */
    public void putFile(String url, File file) {
        if (StringUtils.isEmpty(url)) return;
        String name = getFileName(url);
        if (StringUtils.isEmpty(name)) return;
        pathMap.put(name, file.getAbsolutePath());
    }


    /**
     * Returns null when nothing is cached, when the music directory is missing or empty, or when
     * the cached path is no longer one of its direct children.
     */
    public File getFile(String url) {
        String cachedPath = getCachedPath(url);
        if (StringUtils.isEmpty(cachedPath)) return null;

        // 检查文件夹, 文件存在则返回.
        File cacheDir = StorageConfig.getInstance().getMusicDir();
        if (!cacheDir.exists()) return null;
        File[] files = cacheDir.listFiles();
        if (StringUtils.isEmpty(files)) return null;
        for (int i = 0; i < files.length; i++) {
            if (cachedPath.equals(files[i].getAbsolutePath())) {
                return new File(cachedPath);
            }
        }

        return null;
    }

    /**
     * Same as putFile, except that the value stored is the given path itself.
     */
    public void putName(String path) {
        if (StringUtils.isEmpty(path)) return;
        String name = getFileName(path);
        if (StringUtils.isEmpty(name)) return;
        pathMap.put(name, path);
    }

}
