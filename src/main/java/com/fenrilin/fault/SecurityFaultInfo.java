package com.fenrilin.fault;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SecurityFaultInfo.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SecurityFaultInfo">
 *   &lt;complexContent>
 *     &lt;extension base="ErrorCodeFaultInfo">
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SecurityFaultInfo")
public class SecurityFaultInfo
    extends ErrorCodeFaultInfo
{


    /**
     * Narrowed return type, so a chain stays a SecurityFaultInfo; the value goes to the inherited
     * field.
     */
    @Override
    public SecurityFaultInfo withErrorMajor(Integer value) {
        setErrorMajor(value);
        return this;
    }

    @Override
    public SecurityFaultInfo withErrorMinor(Integer value) {
        setErrorMinor(value);
        return this;
    }

    @Override
    public SecurityFaultInfo withMessage(String value) {
        setMessage(value);
        return this;
    }

    /**
     * Any FaultInfo subtype may be used as the cause, not only a security fault.
     */
    @Override
    public SecurityFaultInfo withCause(FaultInfo value) {
        setCause(value);
        return this;
    }

}
