/*
 * Writes bitmaps as full-quality PNG files and reads cached ones back, giving each folder an empty
 * .nomedia marker so the media scanner skips it. saveBackground always writes the same
 * background.png and returns its absolute path, or null on any failure. cacheBitmap and cacheget
 * build the same name from the resource ID followed by the version string, so a read hits only a
 * file written with that exact pair. clearCacheFolder removes the cache folder together with
 * everything in it.
 */
package com.mb.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/** Saves bitmaps as PNG files in the config folder and in the cache folder, where cached files are named by ID and suffix.
 */
public class BitmapCache {
	/**
	 * Each call overwrites the previous background; the caller gets the path on success and null
	 * if creating the marker, opening the stream or compressing throws.
	 */
	public static String saveBackground(Context context, Bitmap bitmap){

		String filename="background.png";

		File fcachepath = new File(Utils.getConfigFolder(context));
		File nomediaFile = new File(Utils.getConfigFolder(context)+"/.nomedia");
		fcachepath.mkdirs();

		Log.d("BitmapCache", "Save bitmap"+filename);
		File ImgFile = new File(Utils.getConfigFolder(context)+"/"+filename);


		try {
			// createNewFile does nothing when the marker already exists, so repeated saves are
			// harmless.
			nomediaFile.createNewFile();
			FileOutputStream out = new FileOutputStream(ImgFile);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return ImgFile.getAbsolutePath();

		} catch (Exception e) {e.printStackTrace();return null;}

	}

	/**
	 * Failures are only printed, so the caller cannot tell whether the file was written.
	 */
	public static void cacheBitmap(Context context, Bitmap bitmap, int resID,String VersionOfBitmap)
	{
		// Example: resID 42 with version "v2" gives "42v2.png"; cacheget must be given the same
		// pair to find it.
		String filename=resID+VersionOfBitmap+".png";

		File fcachepath = new File(Utils.getCachePath(context));
		File nomediaFile = new File(Utils.getCachePath(context)+"/.nomedia");
		fcachepath.mkdirs();


		File ImgFile = new File(Utils.getCachePath(context)+"/"+filename);
		try {
			nomediaFile.createNewFile();
			FileOutputStream out = new FileOutputStream(ImgFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

		} catch (Exception e) {e.printStackTrace();}

	}

	/**
	 * Returns null when the file is missing or cannot be read, because both cases leave result
	 * null.
	 */
	public static Bitmap cacheget(Context context, int resID,String VersionOfBitmap, int width, int height) {
		Bitmap result = null;

		try {
			String filepath = Utils.getCachePath(context) + "/" + resID + VersionOfBitmap + ".png";
			Bitmap bitmap = Utils.getBitmapFromFile(filepath, width, height);
			if (bitmap != null) {result = bitmap;}
		} catch (Exception e) {e.printStackTrace();}


		Bitmap returner;
		// Bitmap.createBitmap(Bitmap) hands back an immutable bitmap built from the decoded one.
		if (result != null) {returner = Bitmap.createBitmap(result); }
		else {returner = null;}

		return returner;
	}

	/** Deletes the whole cache folder.
	 * @param context
	 */
	public static void clearCacheFolder(Context context){
		// Any exception is swallowed, so a failed clear is silent.
		try {
			File cacheDir = new File(Utils.getCachePath(context));
			DeleteRecursive(cacheDir);
		}catch (Exception e){}
	}

	/** Recursive loop for deleting cache folder
	 * @param fileOrDirectory
	 */
	static void DeleteRecursive(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				DeleteRecursive(child);
			}
		}
		// Children are deleted before their parent because File.delete fails on a non-empty
		// directory; the cache folder itself is removed too, and the next cacheBitmap call
		// recreates it with mkdirs.
		fileOrDirectory.delete();
	}
}
