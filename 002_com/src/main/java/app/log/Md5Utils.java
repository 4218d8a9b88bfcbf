package app.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    private static final String TAG = "Md5Utils";

    /**
     * One MessageDigest is shared by every call, and it keeps state between update and digest, so
     * hashing calls must not overlap across threads.
     */
    protected static MessageDigest digest;

    static {
        try {
            // If MD5 is unavailable, digest stays null and every hash method returns null.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logWtf(TAG, "get message digest failed! " + e.toString());
        }
    }

    /**
     * Calculate the MD5 hash code of the file (specified by path)
     *
     * @param filePath specifies an absolute file full path
     * @return MD5 Hash Code of the file
     * @throws IOException
     */
    public static String md5OfFilePath(String filePath) throws IOException {
        // A null or empty path yields null, as does a path to a file that does not exist.
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        return md5OfFile(new File(filePath));
    }

    /**
     * Calculate the MD5 hash code of the string (specified by string parameter)
     *
     * @param string specifies a string
     * @return MD5 Hash Code of the string
     */
    public static String md5OfString(String string) {
        if (string == null) {
            return null;
        }

        // getBytes uses the platform default charset, so the hash depends on it for non-ASCII
        // text.
        return md5OfBytes(string.getBytes());
    }

    /**
     * Calculate the MD5 hash code of the array
     *
     * @param buffer the array
     * @return MD5 Hash Code
     */
    public static String md5OfBytes(byte[] buffer) {
        String hexStr = null;
        if (buffer == null) {
            return null;
        }
        try {
            if (digest != null) {
                digest.update(buffer);
                // digest() also resets the state, so the next call starts clean.
                hexStr = toHex(digest.digest());
            }
        } catch (Throwable e) {
            LogUtils.logWtf(TAG, e.getMessage());
        }
        return hexStr;
    }

    /**
     * Calculate the MD5 hash code of the file (specified by path)
     *
     * @param file specifies an file with absolute path
     * @return MD5 Hash Code of file
     * @throws IOException
     */
    public static String md5OfFile(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }

        // Maps the whole file at once. A file length larger than an int can be rejected by map.
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            FileChannel fileChannel = fileInputStream.getChannel();
            MappedByteBuffer mappedByteBuffer = fileChannel
                    .map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            String hexStr = null;
            if (digest != null) {
                digest.update(mappedByteBuffer);
                hexStr = toHex(digest.digest());
            }
            fileChannel.close();

            return hexStr;
        } finally {
            fileInputStream.close();
        }
    }

    private static String toHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return toHex(bytes, 0, bytes.length);
    }

    private static String toHex(byte[] bytes, int offset, int length) {
        if (bytes == null || offset < 0 || length < 0) {
            return null;
        }
        // Two hex characters per byte, so an MD5 hash gives 32 lowercase characters.
        StringBuilder stringHex = new StringBuilder(2 * length);
        for (int i = offset, n = offset + length; i < n; i++) {
            // The mask keeps negative bytes in the range 0 to 255, so byte -1 gives "ff" rather
            // than "ffffffff". Values below 0x10 are padded, so 0x0a gives "0a".
            String char2Hex = Integer.toHexString(0x00FF & bytes[i]);
            if (char2Hex.length() == 1) {
                char2Hex = '0' + char2Hex;
            }
            stringHex.append(char2Hex);
        }
        return stringHex.toString();
    }
}
