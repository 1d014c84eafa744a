/**
 * Gives this package's JAXB types a default XML namespace; their child elements stay unqualified
 * because elementFormDefault is not set.
 */
@XmlSchema(namespace = "http://faults.example/fault")
package com.fenrilin.fault;

import javax.xml.bind.annotation.XmlSchema;
