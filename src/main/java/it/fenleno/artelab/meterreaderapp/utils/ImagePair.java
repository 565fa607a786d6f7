package it.fenleno.artelab.meterreaderapp.utils;

/**
 * This class represents a image, composed of the current meter value and its Base64 encoding
 */
public class ImagePair {
	/**
	 * Both fields are set only in the constructor, so a pair never changes after creation; null is
	 * not checked.
	 */
	private String readValue;
	private String imageEncoded;

	/**
	 *
	 * @param readValue A string which contains the meter value
	 * @param imageEncoded A string which contains the image in Base64
	 */
	public ImagePair (String readValue, String imageEncoded) {
		this.readValue = readValue;
		this.imageEncoded = imageEncoded;
	}

	/**
	 *
	 * @return The meter value of the image
	 */
	public String getReadValue() {
		return readValue;
	}

	/**
	 *
	 * @return The image in Base 64 format
	 */
	public String getImageEncoded() {
		return imageEncoded;
	}
}
