package com.fenrilin.common.xml.jaxb.adapter;

import com.fenrilin.common.xml.jaxb.JaxbDatatypeConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

//Use this adapter type by annotating main type getter/setter (XSD schema <xs:element> declaration) with
//  @XmlElement(required=true)
//  @XmlJavaTypeAdapter(XsdInt2IntegerAdapter.class)
//public Integer getNumberOfItems() {
//
//    return numberOfItems;
//}
public class XsdInt2IntegerAdapter extends XmlAdapter<String,Integer> {
    
    /**
     * Parsing is left to JaxbDatatypeConverter, so XML text is turned into an Integer in one place
     * across the adapters.
     */
    @Override
    public Integer unmarshal(final String value) {
        return JaxbDatatypeConverter.parseInteger(value);
    }
    
    /**
     * Formatting goes through the shared converter, keeping round trips consistent with unmarshal.
     */
    @Override
    public String marshal(final Integer value) {
        return JaxbDatatypeConverter.printInteger(value);
    }
}
