package com.fenrilin.fault;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ServiceFaultInfo.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ServiceFaultInfo">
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
@XmlType(name = "ServiceFaultInfo")
public class ServiceFaultInfo
    extends ErrorCodeFaultInfo
{


    /**
     * Narrowed return type, so a chain stays a ServiceFaultInfo; the value goes to the inherited
     * field.
     */
    @Override
    public ServiceFaultInfo withErrorMajor(Integer value) {
        setErrorMajor(value);
        return this;
    }

    @Override
    public ServiceFaultInfo withErrorMinor(Integer value) {
        setErrorMinor(value);
        return this;
    }

    @Override
    public ServiceFaultInfo withMessage(String value) {
        setMessage(value);
        return this;
    }

    /**
     * Any FaultInfo subtype may be used as the cause, not only a service fault.
     */
    @Override
    public ServiceFaultInfo withCause(FaultInfo value) {
        setCause(value);
        return this;
    }

}
