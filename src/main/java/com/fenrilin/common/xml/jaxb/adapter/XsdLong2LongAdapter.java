package com.fenrilin.common.xml.jaxb.adapter;

import com.fenrilin.common.xml.jaxb.JaxbDatatypeConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

//Use this adapter type by annotating main type getter/setter (XSD schema <xs:element> declaration) with
//  @XmlElement(required=true)
//  @XmlJavaTypeAdapter(XsdLong2LongAdapter.class)
//public Long getNumberOfItems() {
//
//    return numberOfItems;
//}
public class XsdLong2LongAdapter extends XmlAdapter<String,Long> {
    
    /**
     * Parsing is left to JaxbDatatypeConverter, so XML text is turned into a Long in one place
     * across the adapters.
     */
    @Override
    public Long unmarshal(final String value) {
        return JaxbDatatypeConverter.parseLong(value);
    }
    
    /**
     * Formatting goes through the same converter as parsing, keeping round trips consistent.
     */
    @Override
    public String marshal(final Long value) {
        return JaxbDatatypeConverter.printLong(value);
    }
}
