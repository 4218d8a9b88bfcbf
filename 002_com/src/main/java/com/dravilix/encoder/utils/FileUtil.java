/*
 * Ensures a directory exists, replacing any plain file at that path. deleteFile returns false for
 * a null or missing path.
 */
package com.dravilix.encoder.utils;

import java.io.File;

public class FileUtil {

	public static boolean createDir(String fileName) {
		File dir = new File(fileName);
		if (!dir.exists()) {
			return dir.mkdirs();
		} else if (!dir.isDirectory()) {
			return dir.delete() && dir.mkdirs();
		}
		return true;
	}
	public static  boolean deleteFile(String filePath){
		if(null != filePath){
			File file = new File(filePath);
			if(file.exists()){
				return file.delete();
			}
		}
		return false;
	}
}
