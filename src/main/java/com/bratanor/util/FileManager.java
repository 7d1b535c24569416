/*
 * Reads and writes whole text files using the platform default charset; CommonUtils uses it for
 * the stored cookie file.
 */
package com.bratanor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileManager {
	/**
	 * Returns false without writing when any argument is null or empty. path is joined directly to
	 * fileName, so it must end with a separator. Missing directories are created first, and an
	 * existing file is deleted before the new text is written in full.
	 */
	public boolean saveText(String path, String fileName, String text){

		if(path != null && !path.equals("")
				&& fileName != null && !fileName.equals("")
				&& text != null && !text.equals("")){

			File dir = new File (path);
			if(dir != null && dir.exists() == false){
				Logger.logWarn("directory is not exists. make directory.");
				dir.mkdirs();
			}
	
			if(dir != null && dir.isDirectory() == false){
				Logger.logWarn("given path is not directory.");
				return false;
			}
			
			File saveFile = new File(path + fileName);
			if(saveFile != null && saveFile.isFile() && saveFile.exists()){
				saveFile.delete();
			}
			
			try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
				fos.write(text.toString().getBytes());
		    } catch (IOException e) {
		        e.printStackTrace();
		        return false;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return false;
		    }

			Logger.logInfo("saveSuccess");
			return true;
		} else {
			return false;
		}
	}
	

	/**
	 * Returns null when the file is missing or an IOException occurs. The buffer is sized from
	 * available(), which for a local file stream reports the bytes remaining.
	 */
	public String readText(String path){
		String result = null;
		int size;
	    byte[] buffer;
        File file = new File(path);
        if(file != null && file.exists() == false) {
            Logger.logWarn("SavedFile not found..");
	        return result;
        }

        try (FileInputStream fis = new FileInputStream(file)) {
		    size = fis.available();
			buffer = new byte[size];
			fis.read(buffer);
			result = new String(buffer);	
        } catch (IOException e) {
            e.printStackTrace();
            Logger.logWarn("SavedFile not found..");
        }

        return result;
	}
}
