package com.fenrilin.common.xml.jaxb.adapter;

import com.fenrilin.common.xml.jaxb.JaxbDatatypeConverter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

//Use this adapter type by annotating main type getter/setter (XSD schema <xs:element> declaration) with
//  @XmlElement(required=true)
//  @XmlJavaTypeAdapter(XsdBoolean2BooleanAdapter.class)
//public Boolean isNumberOfItemsDefined() {
//
//    return numberOfItemsDefined;
//}
public class XsdBoolean2BooleanAdapter extends XmlAdapter<String,Boolean> {
    
    /**
     * Parsing is left to JaxbDatatypeConverter, so XML text is turned into a Boolean in one place
     * across the adapters.
     */
    @Override
    public Boolean unmarshal(final String value) {
        return JaxbDatatypeConverter.parseBoolean(value);
    }
    
    /**
     * Formatting to XML text goes through the same shared converter as parsing, keeping both
     * directions consistent.
     */
    @Override
    public String marshal(final Boolean value) {
        return JaxbDatatypeConverter.printBoolean(value);
    }
}
