package com.fenrilin.common.jmx;

/**
 * Enumeration of protocols to communicate JMX (Java Management Extensions) via.
 */
public enum JmxProtocol {

    /**
     * Represents RMI (Remote Method Invocation).
     */
    RMI,

    /**
     * Represents JMXMP (Java Management Extension Messaging Protocol).
     */
    JMXMP,

    /**
     * Represents JBoss remoting JMX (Java Management Extensions).
     */
    REMOTING_JMX

}
