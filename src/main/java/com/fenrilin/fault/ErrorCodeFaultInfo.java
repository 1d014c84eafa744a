package com.fenrilin.fault;

import com.fenrilin.common.xml.jaxb.adapter.XsdInt2IntegerAdapter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for ErrorCodeFaultInfo.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ErrorCodeFaultInfo">
 *   &lt;complexContent>
 *     &lt;extension base="FaultInfo">
 *       &lt;sequence>
 *         &lt;element name="errorMajor" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="errorMinor" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ErrorCodeFaultInfo", propOrder = {
    "errorMajor",
    "errorMinor"
})
@XmlSeeAlso({
    // Listing the subclasses lets the JAXB context bind them whenever this class is bound, so
    // instances of them marshal with their own xsi:type instead of failing or being cut down to
    // this type.
    SecurityFaultInfo.class,
    ServiceFaultInfo.class
})
public class ErrorCodeFaultInfo
    extends FaultInfo
{

    // The element is bound through a String so the adapter does the conversion between xsd:int
    // text and Integer; required means a null value still breaks the schema's required element.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(XsdInt2IntegerAdapter.class)
    @XmlSchemaType(name = "int")
    protected Integer errorMajor;
    // Same binding as errorMajor, and propOrder keeps this element after errorMajor in the
    // sequence.
    @XmlElement(required = true, type = String.class)
    @XmlJavaTypeAdapter(XsdInt2IntegerAdapter.class)
    @XmlSchemaType(name = "int")
    protected Integer errorMinor;

    /**
     * Gets the value of the errorMajor property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getErrorMajor() {
        return errorMajor;
    }

    /**
     * Sets the value of the errorMajor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setErrorMajor(Integer value) {
        this.errorMajor = value;
    }

    /**
     * Gets the value of the errorMinor property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getErrorMinor() {
        return errorMinor;
    }

    /**
     * Sets the value of the errorMinor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setErrorMinor(Integer value) {
        this.errorMinor = value;
    }

    // The fluent setters return this with the narrowed type, so chained calls keep access to the
    // error code setters.
    public ErrorCodeFaultInfo withErrorMajor(Integer value) {
        setErrorMajor(value);
        return this;
    }

    public ErrorCodeFaultInfo withErrorMinor(Integer value) {
        setErrorMinor(value);
        return this;
    }

    // Overridden only to narrow the return type; the stored value is the same as through
    // setMessage.
    @Override
    public ErrorCodeFaultInfo withMessage(String value) {
        setMessage(value);
        return this;
    }

    // Narrows the return type so a chain begun here stays an ErrorCodeFaultInfo after the cause is
    // set.
    @Override
    public ErrorCodeFaultInfo withCause(FaultInfo value) {
        setCause(value);
        return this;
    }

}
