/*
 * Saves and loads whole strings as private files in the app's internal storage, under names the
 * caller chooses. The context passed in must be an Activity, since it is cast. save overwrites the
 * file, and load returns null when the file cannot be read.
 */
package com.torvirex.mw_hongbei.util;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileSLUtils {
	public static final String PWD_TAG="pwd";
	public static final String UID_TAG="uid";
	public static final String Last_Update_Index_TAG="LastUpdateIndexTag";
	public static final String Index_JSON_TAG="index_json_tag";
	private Activity activity=null;
    public FileSLUtils(Context context){
    	activity=(Activity)context;
    }
    public void save(String fileName,String content){
		try (FileOutputStream fos=activity.openFileOutput(fileName, Context.MODE_PRIVATE)) {
			// Encodes with the platform default charset, which baos.toString in load also uses
			// when decoding.
			fos.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    public String load(String fileName){
    	try {
			FileInputStream fis=activity.openFileInput(fileName);
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int len=-1;
			while((len=fis.read(buffer))!=-1){
				baos.write(buffer,0,len);
			}
			baos.close();
			fis.close();
			return baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
}
