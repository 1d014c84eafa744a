package com.fenrilin.common.xml;

import static org.junit.Assert.*;

import java.io.StringReader;

import javax.xml.bind.JAXBElement;

import com.fenrilin.common.ws.FaultInfoFactory;
import com.fenrilin.common.xml.jaxb.JaxbHelper;
import com.fenrilin.fault.ObjectFactory;
import com.fenrilin.fault.ServiceFaultInfo;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlTest {

    @Test
    public void documentsAreParsedAndMalformedXmlRefused() throws Exception {
        Document doc = DomUtils.parseWithoutValidation(new StringReader("<a xmlns='urn:x'><!-- c --><b>1</b></a>"));
        assertEquals("urn:x", doc.getDocumentElement().getNamespaceURI());
        assertEquals(1, doc.getDocumentElement().getChildNodes().getLength());
        Document valid = DomUtils.parseWithValidation(new StringReader(
                "<!DOCTYPE a [<!ELEMENT a (#PCDATA)>]><a>text</a>"));
        assertEquals("text", valid.getDocumentElement().getTextContent());
        try {
            DomUtils.parseWithoutValidation(new StringReader("<a><b></a>"));
            fail();
        } catch (XmlParseException e) {
            assertNotNull(e.getCause());
        }
    }

    @Test
    public void faultsMarshalWithErrorCodesAndTheCauseChain() throws Exception {
        Exception e = new IllegalStateException("outer", new RuntimeException("middle", new Exception("inner")));
        ServiceFaultInfo fault = FaultInfoFactory.createServiceFaultInfo(4, 2, e);
        JaxbHelper jaxb = JaxbHelper.newInstance(ObjectFactory.class);
        JAXBElement<ServiceFaultInfo> element = new ObjectFactory().createServiceFaultInfo(fault);
        String xml = jaxb.marshal(element);
        assertTrue(xml, xml.replaceAll("\\s", "").matches(".*<errorMajor>4</errorMajor><errorMinor>2</errorMinor>.*"));
        assertTrue(xml, xml.matches("(?s).*outer.*middle.*inner.*"));
        assertEquals("http://faults.example/fault", JaxbHelper.getNamespaceUriForType(ServiceFaultInfo.class));

        ServiceFaultInfo read = (ServiceFaultInfo) jaxb.unmarshal(new StringReader(xml));
        assertEquals(Integer.valueOf(4), read.getErrorMajor());
        assertEquals("inner", read.getCause().getCause().getMessage());
        assertNull(read.getCause().getCause().getCause());

        ServiceFaultInfo copy = jaxb.deepCopy(fault);
        assertNotSame(fault, copy);
        assertEquals("middle", copy.getCause().getMessage());
        assertEquals("denied", FaultInfoFactory.createSecurityFaultInfo(1, 0, new SecurityException("denied")).getMessage());
    }
}
