package it.fenleno.artelab.meterreaderapp.utils;

import android.os.Environment;

import java.io.File;

/**
 * This class is used to get the file of the chosen image and to create the filenames of image to store directly on disk
 */
public class FilenameUtil {


	/**
	 *
	 * @return A reference to the image file inside the directory of chosen images
	 */
	public static File createImageFilename()
	{
		String imagePath = Environment.getExternalStorageDirectory() + File.separator +
				"meterreader";
		File dir = new File(imagePath);
		if(!dir.exists())
			dir.mkdirs();

		// The name is fixed, so every call returns the same path and a new write replaces the
		// previous image.
		return new File(imagePath + File.separator + "meter_image.png");
	}

	/**
	 *
	 * @param filename The image filename
	 * @param value The current meter value of the image
	 * @return The filename, which contain the meter value as prefix
	 */
	public static String replaceWithNewValue(String filename, String value) {
		// The value is assumed to be the text before the first underscore: "123_meter.png" with
		// "456" gives "456_meter.png". A name without underscores becomes just the value.
		String[] splittedString = filename.split("_");

		splittedString[0] = value; //replace the old value with new one

		//create new filename from the old one but with new prefix text
		StringBuilder finalString = new StringBuilder();
		for (String s: splittedString) {
			finalString.append(s).append("_");
		}
		return finalString.substring(0, finalString.length() - 1); //remove last _ char
	}

}
