/*
 * Signs and verifies data with a java.security.Signature obtained in the constructor. A factory
 * built on digital_signature.properties maps each DigitalSignatureAlgorithm constant's name to a
 * subclass. sign and verify re-initialize the same Signature for the given key, feed all the data
 * in one update, then produce or check the signature bytes. String inputs are encoded as UTF-8
 * first, so the signer and verifier must use the same text. Subclasses provide generateKeyPair,
 * optionally through the protected helpers.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.PropertiesBasedAbstractFactory;
import com.fenrilin.common.PropertiesBasedAbstractFactoryException;
import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.security.XSecurityException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public abstract class DigitalSignature {

  private static final String CONFIG_RESOURCE = "digital_signature.properties";

  private static final PropertiesBasedAbstractFactory<DigitalSignature> impls;

  static {
    // A factory failure here is rethrown unchecked, so the class fails to initialize and
    // createInstance can never be reached.
    try {
      impls = new PropertiesBasedAbstractFactory<DigitalSignature>(CONFIG_RESOURCE, DigitalSignature.class);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new ShouldNeverHappenException("Error initializing implementation map.", e);
    }
  }

  private Signature signature;

  protected DigitalSignature(String algorithm) throws XSecurityException {
    try {
      signature = Signature.getInstance(algorithm);
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error creating instance of: " + DigitalSignature.class.getName(), e);
    }
  }

  /**
   * The factory is keyed by the constant's name. A null result means no mapping exists and becomes
   * an XSecurityException naming the resource.
   */
  public static DigitalSignature createInstance(DigitalSignatureAlgorithm alg) throws XSecurityException {
    try {
      DigitalSignature impl = impls.create(alg.name());
      if (impl == null) {
        throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE +
            "' for algorithm: " + alg.name());
      }
      return (impl);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new XSecurityException("Error creating instance of: " + DigitalSignature.class.getName(), e);
    }
  }

  public byte[] sign(String data, PrivateKey privateKey) throws XSecurityException {
    try {
      return (sign(data.getBytes("UTF-8"), privateKey));
    } catch (UnsupportedEncodingException e) {
      throw new ShouldNeverHappenException("Error signing data.", e);
    }
  }

  public byte[] sign(byte[] data, PrivateKey privateKey) throws XSecurityException {
    Signature signature = getSignature();
    try {
      // initSign resets the object for a new signature, so no data from an earlier sign or verify
      // call carries into this one.
      signature.initSign(privateKey);
      signature.update(data);
      return (signature.sign());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error signing data.", e);
    }
  }

  public boolean verify(String data, byte[] sign, PublicKey publicKey) throws XSecurityException {
    try {
      return (verify(data.getBytes("UTF-8"), sign, publicKey));
    } catch (UnsupportedEncodingException e) {
      throw new ShouldNeverHappenException("Error verifying signed data.", e);
    }
  }

  /**
   * Returns false when the signature does not match the data. A key the Signature rejects, or
   * signature bytes it cannot parse, comes back as XSecurityException instead.
   */
  public boolean verify(byte[] data, byte[] sign, PublicKey publicKey) throws XSecurityException {
    Signature signature = getSignature();
    try {
      signature.initVerify(publicKey);
      signature.update(data);
      return (signature.verify(sign));
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error verifying signed data.", e);
    }
  }

  protected Signature getSignature() {
    return (signature);
  }

  /**
   * Reads the field directly, while sign and verify go through getSignature. An override of
   * getSignature therefore changes the signing object but not the name reported here.
   */
  public String getAlgorithm() {
    return (signature.getAlgorithm());
  }

  public abstract KeyPair generateKeyPair() throws XSecurityException;

  /**
   * No key-size variant exists here, so generated pairs always use the provider's default size.
   */
  protected KeyPair generateKeyPair(String algorithm) throws XSecurityException {
    try {
      return (KeyPairGenerator.getInstance(algorithm).generateKeyPair());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating key-pair.", e);
    }
  }

  protected KeyPair generateKeyPair(String algorithm, String provider) throws XSecurityException {
    try {
      return (KeyPairGenerator.getInstance(algorithm, provider).generateKeyPair());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating key-pair.", e);
    }
  }
}
