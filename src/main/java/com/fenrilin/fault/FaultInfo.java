package com.fenrilin.fault;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for FaultInfo.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="FaultInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="cause" type="FaultInfo" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FaultInfo", propOrder = {
    "message",
    "cause"
})
@XmlSeeAlso({
    // Lets a context built from the base type also bind the error code subtype and, through its
    // own listing, the security and service faults.
    ErrorCodeFaultInfo.class
})
public class FaultInfo {

    // Optional in the schema, so null leaves the element out of the output.
    protected String message;
    // The cause is a nested fault of the same type, so faults can form a chain; a null cause ends
    // it and writes no element.
    protected FaultInfo cause;

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the cause property.
     * 
     * @return
     *     possible object is
     *     {@link FaultInfo }
     *     
     */
    public FaultInfo getCause() {
        return cause;
    }

    /**
     * Sets the value of the cause property.
     * 
     * @param value
     *     allowed object is
     *     {@link FaultInfo }
     *     
     */
    public void setCause(FaultInfo value) {
        this.cause = value;
    }

    // Returns this so calls can be chained; subclasses override it to return their own type.
    public FaultInfo withMessage(String value) {
        setMessage(value);
        return this;
    }

    public FaultInfo withCause(FaultInfo value) {
        setCause(value);
        return this;
    }

}
