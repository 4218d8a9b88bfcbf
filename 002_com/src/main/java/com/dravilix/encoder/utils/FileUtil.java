package com.dravilix.encoder.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {
	
	private static final String TAG = "FileUtil";

	/**
	 * An existing non-directory at the path is deleted and replaced by a directory.
	 */
	public static boolean createDir(String fileName) {
		File dir = new File(fileName);
		if (!dir.exists()) {
			return dir.mkdirs();
		} else if (!dir.isDirectory()) {
			return dir.delete() && dir.mkdirs();
		}
		return true;
	}
	/**
	 * Returns false for a null or missing path.
	 */
	public static  boolean deleteFile(String filePath){
		if(null != filePath){
			File file = new File(filePath);
			if(file.exists()){
				return file.delete();
			}
		}
		return false;
	}

	public static void writeBytes2SDCard(byte b[],String mFileName) {
		File file;
		OutputStream outputStream = null;
		try {
			file = new File(mFileName);
			Log.d(TAG,"fileNmae:"+mFileName);
			if (!file.exists()) {
				boolean result = file.createNewFile();
				Log.d(TAG,"result:"+result);
			}

			// Overwrites any existing content. Errors are only printed, so the caller cannot
			// detect a failed write.
			outputStream =  new FileOutputStream(file.getPath());
			outputStream.write(b);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
