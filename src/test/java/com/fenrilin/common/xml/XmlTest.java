/*
 * Checks the JAXB helper's deep copy of a root-element object and of a JAXBElement, DOM parsing
 * with and without DTD validation including refusal of malformed or invalid input, and fault-info
 * objects built from exceptions. Fault infos are marshalled, read back and copied to show that
 * error codes and the full cause chain survive.
 */
package com.fenrilin.common.xml;

import static org.junit.Assert.*;

import java.io.StringReader;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import com.fenrilin.common.ws.FaultInfoFactory;
import com.fenrilin.common.xml.jaxb.JaxbHelper;
import com.fenrilin.fault.ObjectFactory;
import com.fenrilin.fault.ServiceFaultInfo;

import org.junit.Test;
import org.w3c.dom.Document;

public class XmlTest {

    /** A root element. */
    @XmlRootElement
    public static class Item {
        /**
         * A public field is bound by JAXB's default access, so name takes part in marshalling and
         * copying.
         */
        public String name;
    }

    @Test
    public void rootElementsAndJaxbElementsAreDeepCopied() throws Exception {
        JaxbHelper jaxb = JaxbHelper.newInstance(Item.class);
        Item item = new Item();
        item.name = "n";
        Item copy = jaxb.deepCopy(item);
        assertNotSame(item, copy);
        assertEquals("n", copy.name);

        // The wrapper holds the same item, so the copy must keep the QName and get a distinct
        // value.
        JAXBElement<Item> element = new JAXBElement<Item>(new QName("urn:x", "it"), Item.class, item);
        JAXBElement<Item> elementCopy = jaxb.deepCopy(element);
        assertEquals(element.getName(), elementCopy.getName());
        assertNotSame(item, elementCopy.getValue());
        assertEquals("n", elementCopy.getValue().name);
    }

    @Test
    public void documentsAreParsedAndMalformedXmlRefused() throws Exception {
        // The expected single child shows the comment is dropped, and the namespace URI shows
        // parsing is namespace-aware.
        Document doc = DomUtils.parseWithoutValidation(new StringReader("<a xmlns='urn:x'><!-- c --><b>1</b></a>"));
        assertEquals("urn:x", doc.getDocumentElement().getNamespaceURI());
        assertEquals(1, doc.getDocumentElement().getChildNodes().getLength());
        // The internal DTD allows only text inside a.
        Document valid = DomUtils.parseWithValidation(new StringReader(
                "<!DOCTYPE a [<!ELEMENT a (#PCDATA)>]><a>text</a>"));
        assertEquals("text", valid.getDocumentElement().getTextContent());
        try {
            // The unclosed b must surface as XmlParseException wrapping the parser's cause.
            DomUtils.parseWithoutValidation(new StringReader("<a><b></a>"));
            fail();
        } catch (XmlParseException e) {
            assertNotNull(e.getCause());
        }
        try {
            // Well-formed, but the DTD forbids b inside a, so the failure comes from validation
            // and its message names b.
            DomUtils.parseWithValidation(new StringReader("<!DOCTYPE a [<!ELEMENT a (#PCDATA)>]><a><b>x</b></a>"));
            fail();
        } catch (XmlParseException e) {
            assertTrue(e.getCause().getMessage().contains("b"));
        }
    }

    @Test
    public void faultsMarshalWithErrorCodesAndTheCauseChain() throws Exception {
        // A three-level cause chain: outer, middle, inner.
        Exception e = new IllegalStateException("outer", new RuntimeException("middle", new Exception("inner")));
        ServiceFaultInfo fault = FaultInfoFactory.createServiceFaultInfo(4, 2, e);
        JaxbHelper jaxb = JaxbHelper.newInstance(ObjectFactory.class);
        JAXBElement<ServiceFaultInfo> element = new ObjectFactory().createServiceFaultInfo(fault);
        String xml = jaxb.marshal(element);
        // Whitespace is stripped so indentation between the two code elements cannot break the
        // match.
        assertTrue(xml, xml.replaceAll("\\s", "").matches(".*<errorMajor>4</errorMajor><errorMinor>2</errorMinor>.*"));
        // All three messages must appear, in chain order.
        assertTrue(xml, xml.matches("(?s).*outer.*middle.*inner.*"));
        assertEquals("http://faults.example/fault", JaxbHelper.getNamespaceUriForType(ServiceFaultInfo.class));

        ServiceFaultInfo read = (ServiceFaultInfo) jaxb.unmarshal(new StringReader(xml));
        assertEquals(Integer.valueOf(4), read.getErrorMajor());
        assertEquals("inner", read.getCause().getCause().getMessage());
        // The chain read back ends at inner.
        assertNull(read.getCause().getCause().getCause());

        ServiceFaultInfo copy = jaxb.deepCopy(fault);
        assertNotSame(fault, copy);
        // The copy keeps the cause chain as well.
        assertEquals("middle", copy.getCause().getMessage());
        // A security fault takes its message from the exception.
        assertEquals("denied", FaultInfoFactory.createSecurityFaultInfo(1, 0, new SecurityException("denied")).getMessage());
    }
}
