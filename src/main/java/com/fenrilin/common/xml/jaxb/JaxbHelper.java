package com.fenrilin.common.xml.jaxb;

import com.fenrilin.common.text.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.util.JAXBSource;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//TODO Add marshaling/unmarshaling with MTOM enabled!

/**
 * The purpose of this class is to provide a simple way to marshal / unmarshal
 * Java objects using JAXB 2.0. It has three different ways in which it can be
 * constructed:
 * <ul>
 * <li>With String context paths</li>
 * <li>With a List of Class objects that need to be bound</li>
 * <li>With varargs Class objects that need to be bound</li>
 * </ul>
 * In case the JAXB objects are not generated using a schema, you may need to
 * add the datatype adapter classes that this framework is shipped with, 
 * eg. {@link com.fenrilin.common.xml.jaxb.adapter.XsdInt2IntegerAdapter}.
 * You will also have to create package-info classes for all the packages
 * containing your JAXB classes.
 * <p/>
 * If you need to bind schema-based classes, the JAXBContext contextPath String
 * should be colon-separated list of packages containing your JAXB-annotated
 * classes. 
 * <p/>
 * Once you create an instance of this class, use the unmarshal and marshal
 * methods to unmarshal a reader into a Java object and to marshal a Java
 * object into a writer.
 * <p/>
 * XML Schema validation is performed only by the methods that take a
 * validation schema source.
 * <p/>
 * The marshaled documents are "pretty-print"-ed.
 * <p/>
 * Careful with an instance of this class, for {@link JAXBContext} is a costly
 * object to create.
 * <p/>
 * This class is thread-safe.
 */
public final class JaxbHelper {

    /**
     * Class logger.
     */
    private static final Logger log = LoggerFactory.getLogger(JaxbHelper.class);

    /**
     * The JAXB context.
     */
    private JAXBContext jaxb;

    /**
     * Constructor. Creates a new instance of JaxbHelper. Create an instance of
     * this class with the context path String following the rules specified in
     * {@link JAXBContext}.
     * <p/>
     * <br/>
     * WARNING: Careful with an instance of this class, for {@link JAXBContext} 
     * is a costly object to create.
     * 
     * @param ctxPath Context path for the JAXBContext
     * @throws JAXBException if JAXBContext creation failed
     */
    private JaxbHelper(final String ctxPath)
            throws JAXBException {

        if (log.isDebugEnabled()) {
            log.debug("Creating new JAXBContext with context path: {}",
                    ctxPath);
        }

        // The context path must be a colon-separated list of packages, each having an
        // ObjectFactory or jaxb.index, or JAXBContext creation fails.
        this.jaxb = JAXBContext.newInstance(ctxPath);
    }

    /**
     * Constructor. Creates a new instance of JaxbHelper bound to the specified
     * classes.
     * <p/>
     * <br/>
     * WARNING: Careful with an instance of this class, for {@link JAXBContext} 
     * is a costly object to create.
     * 
     * @param classesToBeBound classes that are to be bound using this
     *            {@link JaxbHelper}
     * @throws JAXBException if JAXBContext creation failed
     */
    private JaxbHelper(final Class<?>... classesToBeBound)
            throws JAXBException {

        if (log.isDebugEnabled()) {
            log.debug("Creating new JAXBContext with classes: {}",
                    StringUtils.dump(classesToBeBound));
        }

        // An empty varargs array still creates a context, but it can only handle built-in types.
        this.jaxb = JAXBContext.newInstance(classesToBeBound);
    }

    /**
     * Creates instance of this class with specified context path.
     * 
     * @param ctxPath Context path for the JAXBContext
     * @return JaxbHelper instance using the specified context path
     * @throws JAXBException if JAXBContext creation failed
     * @see JAXBContext
     */
    public static JaxbHelper newInstance(final String ctxPath)
            throws JAXBException {
        return new JaxbHelper(ctxPath);
    }

    /**
     * Creates instance of this class with specified {@link List} of Java
     * 'classesToBeBound'.
     * <p/>
     * <br/>
     * WARNING: Careful with an instance of this class, for {@link JAXBContext} 
     * is a costly object to create.
     * 
     * @param classesToBeBound <code>List</code> of <code>Class</code> object
     *            that needs to be bound using JAXB
     * @return JaxbHelper instance capable of performing marshal/unmarshal 
     *         operations on specified 'classesToBeBound'
     * @throws JAXBException if creation of JaxbContext instance failed
     * @see JAXBContext#newInstance(Class[])
     */
    public static JaxbHelper newInstance(
            final List<Class<?>> classesToBeBound)
            throws JAXBException {
        // The list is copied into an array of exactly its size, so toArray fills it in place; a
        // null list throws NullPointerException.
        Class<?>[] classes = new Class<?>[classesToBeBound.size()];
        classes = classesToBeBound.toArray(classes);

        return new JaxbHelper(classes);
    }

    /**
     * Creates instance of this class with specified varargs Java
     * 'classesToBeBound'.
     * <p/>
     * <br/>
     * WARNING: Careful with an instance of this class, for {@link JAXBContext} 
     * is a costly object to create.
     * 
     * @param classesToBeBound Java classes that needs to be bound using JAXB
     * @return JaxbHelper instance capable of performing marshal/unmarshal 
     *         operations on specified 'classesToBeBound'
     * @throws JAXBException if creation of JaxbContext instance failed
     * @see JAXBContext#newInstance(Class[])
     */
    public static JaxbHelper newInstance(
            final Class<?>... classesToBeBound)
            throws JAXBException {
        return new JaxbHelper(classesToBeBound);
    }

    /**
     * Returns a JAXB Context path out of a vararg List of Class objects.
     * 
     * @param clazzes list of classes
     * @return colon-separated JAXB Context path
     */
    public static String getContextPath(final Class<?>... clazzes) {

        //TODO get rid of this Set!
        Set<String> uniqueCtx = new HashSet<String>();

        StringBuilder ctxPath = new StringBuilder();

        // Packages are joined with ':' in first-seen order, skipping duplicates; for example
        // classes from a.b, c.d and a.b give "a.b:c.d".
        for (Class<?> clazz : clazzes) {
            // getPackage can return null for classes in the default package, which would throw
            // NullPointerException here.
            String ctx = clazz.getPackage().getName();

            if (!uniqueCtx.contains(ctx)) {
                if (ctxPath.length() != 0) {
                    ctxPath.append(':');
                }
                ctxPath.append(ctx);

                uniqueCtx.add(ctx);
            }
        }

        return ctxPath.toString();
    }

    /**
     * Returns namespace URI corresponding to the specified Java <code>type</code>.
     * <p/>
     * It uses reflection of the <code>package-info</code> class that is 
     * used to specify the namespace URI of a JAXB class at the package-level.
     * <br/>
     * For example:
     * 
     * <pre>
     * &#064;javax.xml.bind.annotation.XmlSchema(elementFormDefault = javax.xml.bind.annotation.XmlNsForm.QUALIFIED,
     *  namespace = &quot;urn:example:ns&quot;)
     * package com.example.content;
     * </pre>
     * 
     * @param type the JAXB-annotated Java class whose namespace URI is to be returned
     * @return the namespace URI of the specified JAXB-annotated Java class, or
     *         null if the package-info class was not found
     */
    public static String getNamespaceUriForType(final Class<?> type) {
        final String pkgInfoFqcn = type.getPackage().getName() 
            + ".package-info";

        try {
            //TODO Cache Class.forName results for performance!!!
            
            final Class<?> pkgInfo = Class.forName(
                    pkgInfoFqcn);
            // If the package-info class has no XmlSchema annotation, schema is null and so is the
            // namespace, as for a missing package-info class.
            final XmlSchema schema = pkgInfo.getAnnotation(
                    XmlSchema.class);
            // An annotation element never returns null, so when no namespace is declared this is
            // the annotation default rather than null.
            final String namespace = (schema != null) ? schema.namespace() : null;
            
            if (namespace == null) {
                log.warn(
                    "Namespace URI extracted from JAXB2 package-info class: {} is null.",
                    pkgInfo.getName());
            }
            
            // A missing package-info class, or one with no XmlSchema annotation, gives null; a
            // present one with no namespace gives the annotation default.
            return namespace;
        } catch (ClassNotFoundException e) {
            log.error(
                    "JAXB2 package-info class: " + pkgInfoFqcn
                            + " not found. Unable to extract namespace URI"
                            + " for type: " + type.getName()
                            + ", returning null.", e);

            // Returning null leads wrapInJAXBElement to build a QName with a null namespace.
            return null;
        }
    }
    
    /**
     * Unmarshals Java objects from the specified <code>in</code> xml reader
     * using the JAXB context created in the constructor. A resulting
     * {@link JAXBElement} is unwrapped to its value.
     * 
     * @param in XML reader to be unmarshalled into Java object(s).
     * @return Java object(s) represented by the specified xml reader.
     * @throws JAXBException if unmarshalling failed
     */
    public Object unmarshal(final Reader in)
            throws JAXBException {
        // Null for both the type and the schema means JAXB picks the type from the root element
        // and no validation is done.
        return this.unmarshal(in, null, null);
    }

    /**
     * Unmarshals Java objects from the specified <code>in</code> xml reader
     * using the JAXB context created in the constructor. A resulting
     * {@link JAXBElement} is unwrapped to its value.
     * 
     * @param in XML reader to be unmarshalled into Java object(s)
     * @param rootElementType the declared type of the root element; if null,
     *            the type is determined by JAXB
     * @return Java object(s) represented by the specified xml reader.
     * @throws JAXBException if unmarshalling failed
     */
    public Object unmarshal(final Reader in, final Class<?> rootElementType)
            throws JAXBException {
        return this.unmarshal(in, rootElementType, null);
    }

    /**
     * Unmarshals Java objects from the specified <code>in</code> xml reader
     * using the JAXB context created in the constructor.
     * 
     * @param in XML reader to be unmarshalled into Java object(s)
     * @param validationSchemaSource schema source to perform validation; if null
     *            does not perform XML validation while unmarshalling
     * @return Java object(s) represented by the specified xml reader.
     * @throws JAXBException if unmarshalling failed
     */
    public Object unmarshal(final Reader in, final Source validationSchemaSource)
            throws JAXBException {
        return this.unmarshal(in, null, validationSchemaSource);
    }

    /**
     * Unmarshals Java objects from the specified <code>in</code> xml reader
     * using the JAXB context created in the constructor. A resulting
     * {@link JAXBElement} is unwrapped to its value.
     * 
     * @param in XML reader to be unmarshalled into Java object(s)
     * @param rootElementType the declared type of the root element; if null,
     *            the type is determined by JAXB
     * @param validationSchemaSource schema source to perform validation; if null
     *            does not perform XML validation while unmarshalling
     * @return Java object(s) represented by the specified xml reader.
     * @throws JAXBException if unmarshalling failed
     */
    public Object unmarshal(final Reader in, final Class<?> rootElementType, 
        final Source validationSchemaSource)
            throws JAXBException {

        // A new Unmarshaller is made per call because Unmarshaller is not thread-safe; the shared
        // JAXBContext is.
        Unmarshaller unmarshaller = this.jaxb.createUnmarshaller();

        // optional schema validation
        if (validationSchemaSource != null) {
            // The schema is compiled again on every call; a bad schema is reported as
            // JAXBException with the SAXException as its cause.
            final SchemaFactory schFact = SchemaFactory
                    .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            try {
                unmarshaller.setSchema(schFact.newSchema(
                        validationSchemaSource));
            } catch (SAXException e) {
                throw new JAXBException("Error creating schema.", e);
            }
        }

        final Source source = new StreamSource(in);
        Object result = null;

        // without a declared type JAXB determines the type from the document
        if (rootElementType != null) {
            // With a declared type, unmarshal always returns a JAXBElement, which the step below
            // unwraps, so the caller always gets the bare value.
            result = unmarshaller.unmarshal(source, rootElementType);
        } else {
            result = unmarshaller.unmarshal(source);
        }

        // unwrap the unmarshalled JAXBElement
        if (result instanceof JAXBElement) {
            final JAXBElement<?> element = (JAXBElement<?>) result;

            // Callers never see the element name, so the root QName is lost after unwrapping.
            result = element.getValue();
        }

        return result;
    }

    /**
     * Marshals a Java object into an output specified stream. The object may be
     * a POJO with XmlRootElement annotation or a {@link JAXBElement} instance,
     * which is passed verbatim to JAXB marshaller.
     * 
     * @param obj Java object to marshal
     * @param writer a writer that will handle the marshaled output
     * @throws JAXBException if marshalling failed
     */
    public void marshal(final Object obj, final Writer writer)
            throws JAXBException {
        this.marshal(obj, writer, false);
    }

    /**
     * Marshals a Java object into an output specified stream. The object may be
     * a POJO with XmlRootElement annotation or a {@link JAXBElement} instance,
     * which is passed verbatim to JAXB marshaller.
     * 
     * @param obj Java object to marshal
     * @param writer a writer that will handle the marshaled output
     * @param asFragment flag hint to JAXB - whether to marshal XML as a 
     *            fragment (suppressing the XML declaration); default is false.
     * @throws JAXBException if marshalling failed
     */
    public void marshal(final Object obj, final Writer writer,
            final boolean asFragment) throws JAXBException {

        if (log.isDebugEnabled()) {
            log.debug("About to marshal object: {}", obj);
        }

        // The element name is used only for the debug logging below; a null name does not stop
        // marshalling, which then fails inside JAXB if the object is not a root element.
        final QName elementName = this.getElementName(obj);
        if (elementName == null) {
            if (log.isDebugEnabled()) {
                log.debug(
                        "Object is not JAXBElement, nor is it annotated with XmlRootElement annotation.");
            }
        } else if (obj instanceof JAXBElement<?>) {
            final JAXBElement<?> jaxbElement = (JAXBElement<?>) obj;
            if (log.isDebugEnabled()) {
                log.debug(
                        "Object is JAXBElement instance, name={}, type={}, "
                        + "scope={}, value={}", new Object[] {
                            jaxbElement.getName(), 
                            jaxbElement.getDeclaredType(),
                           jaxbElement.getScope(), jaxbElement.getValue()});
            }
        } else {
            if (log.isDebugEnabled()) {
                log.debug(
                        "Object is annotated with XmlRootElement annotation, "
                        + "namespace URI={}, local part={}, prefix={}",
                        new Object[] {elementName.getNamespaceURI(),
                            elementName.getLocalPart(), elementName.getPrefix()
                        });
            }
        }

        // A new Marshaller per call, as Marshaller is not thread-safe; formatted output is always
        // on.
        final Marshaller marshaller = this.jaxb.createMarshaller();
        // TODO allow these to be set from outside
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        if (asFragment) {
            // The fragment flag suppresses the XML declaration; when false, the marshaller default
            // applies.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        }

        marshaller.marshal(obj, writer);
    }

    /**
     * Marshals a Java object into an output specified stream. Presumes that the
     * specified JAXBElement is a verified instance. Passes it verbatim to JAXB
     * marshaller.
     * 
     * @param jaxbElement candidate component to be marshaled out to XML;
     *            component must be an element declared in the XML schema
     * @param writer the XML writer destination
     * @throws JAXBException if marshalling failed
     */
    public void marshal(final JAXBElement<?> jaxbElement, final Writer writer)
            throws JAXBException {
        this.marshal(jaxbElement, writer, false);
    }

    /**
     * Marshals a Java object into an output specified stream. Presumes that the
     * specified JAXBElement is a verified instance. Passes it verbatim to JAXB
     * marshaller.
     * 
     * @param jaxbElement candidate component to be marshaled out to XML;
     *            component must be an element declared in the XML schema
     * @param writer the XML writer destination
     * @param asFragment flag hint to JAXB - whether to marshal XML as a 
     *            fragment (suppressing the XML declaration); default is false.
     * @throws JAXBException if marshalling failed
     */
    public void marshal(final JAXBElement<?> jaxbElement, final Writer writer,
            final boolean asFragment) throws JAXBException {

        if (log.isDebugEnabled()) {
            log.debug("About to marshal object: {}", jaxbElement);
        }

        final Marshaller marshaller = jaxb.createMarshaller();
        // TODO allow these to be set from outside
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        if (asFragment) {
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        }

        // Unlike the Object overload, the element is passed on without introspection.
        marshaller.marshal(jaxbElement, writer);
    }

    /**
     * Marshals a Java object into a String. The object may be a POJO with
     * XmlRootElement annotation or a {@link JAXBElement} instance, which is
     * marshaled verbatim.
     * 
     * @param jaxbObject the JAXB-annotated content to marshal as String
     * @return String representation of marshaled JAXB object
     * @throws JAXBException if marshalling failed
     */
    public String marshal(final Object jaxbObject)
            throws JAXBException {
        return marshal(jaxbObject, false);
    }

    /**
     * Marshals a Java object into a String. The object may be a POJO with
     * XmlRootElement annotation or a {@link JAXBElement} instance, which is
     * marshaled verbatim.
     * 
     * @param jaxbObject the JAXB-annotated content to marshal as String
     * @param asFragment flag hint to JAXB - whether to marshal XML as a 
     *            fragment (suppressing the XML declaration); default is false.
     * @return String representation of marshaled JAXB object
     * @throws JAXBException if marshalling failed
     */
    public String marshal(final Object jaxbObject, 
            final boolean asFragment) throws JAXBException {
        final StringWriter writer = new StringWriter();

        try {
            // With a JAXBElement argument, the static type is still Object, so the Object overload
            // is the one called here.
            this.marshal(jaxbObject, writer, asFragment);
            return writer.toString();
        } finally {
            try {
                // Closing a StringWriter has no effect, but the result string is already taken
                // before the finally block runs.
                writer.close();
            } catch (IOException e) {
                throw new RuntimeException("Error closing string writer: "
                        + writer);
            }
        }
    }

    /**
     * Validates specified JAXBElement against specified validation schema
     * <code>source</code>.
     * 
     * @param jaxbElement element to be marshalled
     * @param validationSchemaSource schema source to perform validation; if null
     *            no schema validation is performed
     * @throws JAXBException if marshalling or validation failed
     */
    public void validate(final Object jaxbElement,
            final Source validationSchemaSource)
            throws JAXBException {

        //TODO get schema out of cached Unmarshaller and not create Marshaller

        final Marshaller marshaller = jaxb.createMarshaller();
        // TODO allow these to be set from outside
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);

        // setup schema validation
        if (validationSchemaSource != null) {
            // When no schema is given, this only marshals the object and fails just on marshalling
            // errors.
            final SchemaFactory schFact = SchemaFactory
                    .newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            try {
                marshaller.setSchema(schFact.newSchema(
                        validationSchemaSource));
            } catch (SAXException e) {
                throw new JAXBException("Error creating schema.", e);
            }
        }

        // An empty DefaultHandler throws away the SAX events; the marshal runs only so the schema
        // check takes place.
        final DefaultHandler saxHandler = new DefaultHandler();
        marshaller.marshal(jaxbElement, saxHandler);
    }

    /**
     * Deep-copies a Java object by marshaling it and then immediately 
     * unmarshaling it into the returned object.
     * <p/>
     * If the specified content is a {@link JAXBElement} instance, it is passed
     * verbatim to JAXB marshaller / unmarshaller; otherwise it is wrapped in a
     * {@link JAXBElement} first.
     * <p/>
     * No XML Schema validation is performed on either the marshaled or the
     * unmarshaled object.
     * 
     * @param <T> unmarshaled Object type of resulting deep copy
     * @param content the Java object to be deep-copied
     * @return JAXB-annotated Java object which is a deep copy of the specified
     *          JAXB {@code content} object, or null if content is null
     * @throws JAXBException if unmarshalling / marshalling failed
     */
    @SuppressWarnings("unchecked")
    public <T> T deepCopy(final T content)
            throws JAXBException {

        if (log.isDebugEnabled()) {
            log.debug("About to deep-copy JAXB object: {}", content);
        }

        // Null is returned before introspection, since getElementName and wrapInJAXBElement would
        // fail on it.
        if (content == null) {
            return null;
        }

        final QName elementName = this.getElementName(content);
        if (elementName == null) {
            if (log.isDebugEnabled()) {
                log.debug(
                        "Object is not JAXBElement, nor is it annotated with XmlRootElement annotation.");
            }

            //TODO figure out whether namespace URI can be obtained, meaning Java class is a JAXB-annotated one as container's java class does not have JAXB annotations
            JAXBElement<T> jaxbElement = 
                this.wrapInJAXBElement(
                    content, "deepCopyRoot");

            // Classes without XmlRootElement are wrapped under the name deepCopyRoot so JAXB can
            // marshal them, then read back as the declared class.
            final Unmarshaller unmarshaller = this.jaxb.createUnmarshaller();

            final JAXBSource source = new JAXBSource(jaxb, jaxbElement);

            // Unmarshalling by declared type returns a JAXBElement, and getValue gives the copied
            // object itself.
            return unmarshaller.unmarshal(source, 
                    (Class<T>) content.getClass()).getValue();
        } else if (content instanceof JAXBElement<?>) {
            JAXBElement<T> jaxbElement = (JAXBElement<T>) content;

            if (log.isDebugEnabled()) {
                log.debug(
                        "Object is JAXBElement instance, name={}, type={}, "
                        + "scope={}, value={}", new Object[] {
                            jaxbElement.getName(), 
                            jaxbElement.getDeclaredType(),
                            jaxbElement.getScope(), jaxbElement.getValue()
                        });
            }

            final Unmarshaller unmarshaller = this.jaxb.createUnmarshaller();

            final JAXBSource source = new JAXBSource(jaxb, jaxbElement);

            // TODO check whether unmarshaller silently swallows
            // JAXBException and returns null
            return (T) unmarshaller.unmarshal(source, 
                    jaxbElement.getValue().getClass());
        } else {
            if (log.isDebugEnabled()) {
                log.debug(
                        "Object is annotated with XmlRootElement annotation, "
                        + "namespace URI={}, local part={}, prefix={}",
                        new Object[] {elementName.getNamespaceURI(),
                            elementName.getLocalPart(), elementName.getPrefix()
                        });
            }

            // This wrapped element is marshalled under the name deepCopyRoot, so the unmarshal
            // below takes the object's class as the declared type.
            JAXBElement<T> jaxbElement = 
                this.wrapInJAXBElement(
                    content, "deepCopyRoot");

            //TODO turn this Unmarshaller into property of this instance?
            final Unmarshaller unmarshaller = this.jaxb.createUnmarshaller();

            final JAXBSource source = new JAXBSource(jaxb, jaxbElement);

            // TODO check whether unmarshaller silently swallows
            // JAXBException and returns null
            return unmarshaller.unmarshal(source, 
                    (Class<T>) content.getClass()).getValue();
        }
    }

    /**
     * Wraps specified content in {@link JAXBElement} instance.
     *
     * @param <T> type of JAXB-annotated value to be wrapped
     * @param value JAXB-annotated Object to wrap
     * @param elementName local name of element to assign to a new JAXB element
     * @return a new instance of {@link JAXBElement}
     */
    public <T> JAXBElement<T> wrapInJAXBElement(final T value, 
        final String elementName) {
        // A null namespace gives a QName with a null namespace URI, and a null value throws
        // NullPointerException.
        final String namespaceUri = getNamespaceUriForType(
                value.getClass());
        final QName qName = new QName(namespaceUri, elementName);
        final JAXBElement<T> jaxbElement = new JAXBElement<T>(qName,
                (Class<T>)value.getClass(), value);

        return jaxbElement;
    }

    /**
     * Returns XML element name for specified JAXB object
     * 
     * @param jaxbObject object to extract {@link QName} from
     * @return QName for XML element for the specified <code>jaxbObject</code>
     */
    public QName getElementName(final Object jaxbObject) {
        // A new introspector is made per call; it returns null for objects that are neither a
        // JAXBElement nor an XmlRootElement class.
        final JAXBIntrospector introspector = jaxb
                .createJAXBIntrospector();
        return introspector.getElementName(jaxbObject);
    }

}
