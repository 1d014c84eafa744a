/*
 * Static helpers around javax.imageio that read and write images and detect which ImageFormat a
 * file or stream holds. Detection wraps the source in an ImageInputStream, asks ImageIO for
 * readers that accept it, and maps the first reader's format name onto the enum.
 */
package com.fenrilin.common.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class BasicImageUtils {

    private static final EnumSet<ImageFormat> SUPPORTED_FORMATS;

    static {
	SUPPORTED_FORMATS = EnumSet.noneOf(ImageFormat.class);
	SUPPORTED_FORMATS.add(ImageFormat.JPEG);
	SUPPORTED_FORMATS.add(ImageFormat.GIF);
	SUPPORTED_FORMATS.add(ImageFormat.PNG);
    }


    private BasicImageUtils() {
    }


    public static BufferedImage loadImage(File imgFile) throws IOException {
	return ImageIO.read(imgFile);
    }

    public static BufferedImage loadImage(InputStream imgIns) throws IOException {
	return ImageIO.read(imgIns);
    }

    /**
     * The constant name is used as the ImageIO format name, e.g. JPEG becomes "JPEG".
     */
    public static void storeImage(BufferedImage img, ImageFormat format, File destImgFile) throws IOException {
	ImageIO.write(img, format.name(), destImgFile);
    }

    public static void storeImage(BufferedImage img, ImageFormat format, OutputStream imgOuts) throws IOException {
	ImageIO.write(img, format.name(), imgOuts);
    }

    public static ImageFormat getImageFormat(File imgFile) throws IOException {
	if (!imgFile.exists() || !imgFile.isFile())
	    throw new IOException("File '" + imgFile + "' does not exist.");
	// The cast selects the private Object overload instead of calling this method again.
	return getImageFormat((Object) imgFile);
    }

    public static ImageFormat getImageFormat(InputStream imgStream) throws IOException {
	return getImageFormat((Object) imgStream);
    }

    private static ImageFormat getImageFormat(Object imgObj) throws IOException {
	// ImageIO returns null when no stream provider handles the object; that case and a source with
	// no matching reader both yield null.
	ImageInputStream ins = ImageIO.createImageInputStream(imgObj);
	try {
	    if (ins != null) {
		Iterator imageReaders = ImageIO.getImageReaders(ins);
		if (imageReaders.hasNext()) {
		    ImageReader imageReader = (ImageReader) imageReaders.next();
		    String formatName = imageReader.getFormatName();
		    try {
			// The name is uppercased to match a constant, e.g. "png" gives PNG; a format outside
			// the three, such as "bmp", throws IllegalArgumentException, which becomes null.
			return ImageFormat.valueOf(formatName.toUpperCase());
		    } catch (IllegalArgumentException e) {
			return null;
		    }
		}
	    }
	    return null;
	} finally {
	    // Closing in finally covers every return path, including the early null results.
	    if (ins != null)
		ins.close();
	}
    }
}
