/*
 * Lists the three image formats the image helpers handle; each carries its file extension as its
 * StringEnum value.
 */
package com.fenrilin.common.image;

import com.fenrilin.common.type.enums.StringEnum;

public enum ImageFormat implements StringEnum {

    JPEG("jpg"), GIF("gif"), PNG("png");


    private String extension;

    private ImageFormat(String extension){
        this.extension = extension;
    }


    public String getName() {
        return this.name();
    }

    public int getOrdinal() {
        return this.ordinal();
    }

    public String getValue() {
        return this.extension;
    }


    /**
     * Linear, case-sensitive match on the extension: "jpg" gives JPEG, but "jpeg" or "JPG" throw
     * IllegalArgumentException, and a null value throws NullPointerException.
     */
    public static ImageFormat fromValue(String value) {
        for (ImageFormat item : ImageFormat.values()) {
            if (value.equals(item.getValue())) {
                return item;
            }
        }
        throw new IllegalArgumentException("No item with value: " + value + " defined in enum: "
                + ImageFormat.class.getSimpleName());
    }
}
