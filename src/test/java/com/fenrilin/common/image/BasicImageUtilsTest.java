/*
 * Round-trips an 8x6 image through every ImageFormat, once via a file and once via a byte stream.
 * Each time it checks that the format is detected from the stored data and that the size is kept.
 * A missing file must raise IOException.
 */
package com.fenrilin.common.image;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicImageUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storesAndLoadsEachFormat() throws Exception {
        BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        // One red pixel keeps the image from being uniform.
        img.setRGB(1, 1, 0xff0000);
        for (ImageFormat format : ImageFormat.values()) {
            // newFile refuses an existing name, so each format needs its own extension value.
            File file = tmp.newFile("img." + format.getValue());
            BasicImageUtils.storeImage(img, format, file);
            assertEquals(format, BasicImageUtils.getImageFormat(file));
            assertEquals(6, BasicImageUtils.loadImage(file).getHeight());

            ByteArrayOutputStream outs = new ByteArrayOutputStream();
            BasicImageUtils.storeImage(img, format, outs);
            // Each read gets its own stream over the same bytes, so the format check and the load
            // both start at the first byte.
            assertEquals(format, BasicImageUtils.getImageFormat(new ByteArrayInputStream(outs.toByteArray())));
            assertEquals(8, BasicImageUtils.loadImage(new ByteArrayInputStream(outs.toByteArray())).getWidth());
        }
    }

    @Test(expected = java.io.IOException.class)
    public void missingFileHasNoFormat() throws Exception {
        BasicImageUtils.getImageFormat(new File(tmp.getRoot(), "none.png"));
    }
}
