package com.fenrilin.fault;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.fenrilin.fault package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These names must equal the namespace and names in the XmlElementDecl annotations below, or
     * the wrapped elements will not match the declared root elements.
     */
    private final static QName _SecurityFaultInfo_QNAME = new QName("http://faults.example/fault", "SecurityFaultInfo");
    private final static QName _ServiceFaultInfo_QNAME = new QName("http://faults.example/fault", "ServiceFaultInfo");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.fenrilin.fault
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link SecurityFaultInfo }
     * 
     */
    public SecurityFaultInfo createSecurityFaultInfo() {
        return new SecurityFaultInfo();
    }

    /**
     * Create an instance of {@link ServiceFaultInfo }
     * 
     */
    public ServiceFaultInfo createServiceFaultInfo() {
        return new ServiceFaultInfo();
    }

    /**
     * Create an instance of {@link FaultInfo }
     * 
     */
    public FaultInfo createFaultInfo() {
        return new FaultInfo();
    }

    /**
     * Create an instance of {@link ErrorCodeFaultInfo }
     * 
     */
    public ErrorCodeFaultInfo createErrorCodeFaultInfo() {
        return new ErrorCodeFaultInfo();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link SecurityFaultInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://faults.example/fault", name = "SecurityFaultInfo")
    public JAXBElement<SecurityFaultInfo> createSecurityFaultInfo(SecurityFaultInfo value) {
        // The null scope marks a global element declaration rather than one local to a class.
        return new JAXBElement<SecurityFaultInfo>(_SecurityFaultInfo_QNAME, SecurityFaultInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ServiceFaultInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://faults.example/fault", name = "ServiceFaultInfo")
    public JAXBElement<ServiceFaultInfo> createServiceFaultInfo(ServiceFaultInfo value) {
        // Wraps the value as a root element, which JAXB needs to marshal a type that has no
        // XmlRootElement of its own.
        return new JAXBElement<ServiceFaultInfo>(_ServiceFaultInfo_QNAME, ServiceFaultInfo.class, null, value);
    }

}
