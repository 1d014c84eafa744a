/*
 * Computes hashes through a java.security.MessageDigest held by this abstract wrapper. Concrete
 * subclasses come from a factory built on message_digest.properties, keyed by the
 * MessageDigestAlgorithm constant's name. Strings are hashed as their UTF-8 bytes.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.PropertiesBasedAbstractFactory;
import com.fenrilin.common.PropertiesBasedAbstractFactoryException;
import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.security.XSecurityException;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Algorithm independent interface for computing digest on data.
 */
public abstract class MessageDigest {

  private static final String CONFIG_RESOURCE = "message_digest.properties";

  private static final PropertiesBasedAbstractFactory<MessageDigest> impls;

  static {
    try {
      impls = new PropertiesBasedAbstractFactory<MessageDigest>(CONFIG_RESOURCE, MessageDigest.class);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new ShouldNeverHappenException("Error initializing implementation map.", e);
    }
  }

  /**
   * Fully qualified because this wrapper class has the same simple name, MessageDigest.
   */
  private java.security.MessageDigest digest;

  protected MessageDigest(String algorithm) throws XSecurityException {
    try {
      digest = java.security.MessageDigest.getInstance(algorithm);
    } catch (NoSuchAlgorithmException e) {
      throw new XSecurityException("Error creating instance of " + MessageDigest.class.getName() +
          " with algorithm: " + algorithm, e);
    }
  }

  /**
   * A null from the factory means the resource has no entry for that constant's name; it becomes
   * an XSecurityException naming the resource.
   */
  public static MessageDigest createInstance(MessageDigestAlgorithm alg) throws XSecurityException {
    try {
      MessageDigest impl = impls.create(alg.name());
      if (impl == null) {
        throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE +
            "' for algorithm: " + alg.name());
      }
      return (impl);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new XSecurityException("Error creating instance of " + MessageDigest.class.getName() +
          " with algorithm: " + alg, e);
    }
  }

  public byte[] getDigest(String str) throws XSecurityException {
    try {
      return (getDigest(str.getBytes("UTF-8")));
    } catch (UnsupportedEncodingException e) {
      throw new ShouldNeverHappenException("Error computing digest.", e);
    }
  }

  /**
   * digest(byte[]) hashes the whole array and then resets the underlying object, so each call is
   * independent of the last. An empty array still yields a full-length hash.
   */
  public byte[] getDigest(byte[] data) {
    return (getMessageDigest().digest(data));
  }

  protected java.security.MessageDigest getMessageDigest() {
    return (digest);
  }

  /**
   * Reads the field directly, so an override of getMessageDigest changes the hashing object but
   * not the name reported here.
   */
  public String getAlgorithm() {
    return (digest.getAlgorithm());
  }
}
