/*
 * Performs public-key encryption and decryption with the cipher inherited from AbstractCipher.
 * createInstance picks a concrete subclass from a factory built on asymmetric_cipher.properties,
 * looking it up by the enum constant's name. encrypt and decrypt first initialize the cipher with
 * the given key. When the cipher reports a positive block size, they pass the input through in
 * block-sized pieces and concatenate the outputs. Subclasses supply generateKeyPair and can use
 * the protected overloads, which differ only in whether a provider and a key size are given.
 */
package com.fenrilin.common.security.crypto;

import com.fenrilin.common.PropertiesBasedAbstractFactory;
import com.fenrilin.common.PropertiesBasedAbstractFactoryException;
import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.security.XSecurityException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;

/**
 * Algorithm independent interface for dealing with Asymmetric ciphers.
 */
public abstract class AsymmetricCipher extends AbstractCipher {

  private static final String CONFIG_RESOURCE = "asymmetric_cipher.properties";

  private static final PropertiesBasedAbstractFactory<AsymmetricCipher> impls;

  static {
    // A static initializer cannot throw checked exceptions, so the factory failure is rethrown
    // unchecked; the class then fails to initialize and none of its methods can be used.
    try {
      impls = new PropertiesBasedAbstractFactory<AsymmetricCipher>(CONFIG_RESOURCE, AsymmetricCipher.class);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new ShouldNeverHappenException("Error initializing implementation map.", e);
    }
  }

  protected AsymmetricCipher(String algorithm) throws XSecurityException {
    super(algorithm);
  }

  /**
   * Looks up the implementation by the constant's name, for example "RSA_2048", not by its value.
   * A null from the factory means no mapping exists and becomes an XSecurityException naming the
   * properties resource; factory errors are wrapped the same way.
   */
  public static AsymmetricCipher createInstance(AsymmetricCipherAlgorithm alg) throws XSecurityException {
    try {
      AsymmetricCipher impl = impls.create(alg.name());
      if (impl == null) {
        throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE +
            "' for algorithm: " + alg.name());
      }
      return (impl);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new XSecurityException("Error creating instance of " + AsymmetricCipher.class.getName() +
          " with algorithm: " + alg, e);
    }
  }

  /**
   * The text is encoded as UTF-8 before encryption. Every Java platform must support UTF-8, so the
   * catch branch is not expected to run.
   */
  public byte[] encrypt(String plainText, PublicKey publicKey) throws XSecurityException {
    try {
      return (encrypt(plainText.getBytes("UTF-8"), publicKey));
    } catch (UnsupportedEncodingException e) {
      throw new ShouldNeverHappenException("Error encrypting data. " + getAlgorithmInfo(), e);
    }
  }

  public byte[] encrypt(byte[] plainText, PublicKey publicKey) throws XSecurityException {
    Cipher cipher = getCipher();
    try {
      // Initializing on every call binds the shared cipher to this key and to encrypt mode,
      // whatever the previous call left behind.
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      int blockSize = cipher.getBlockSize();
      // A block size of zero skips chunking and sends the whole input to one doFinal. With a
      // positive size, an input no longer than one block, including an empty one, also takes a
      // single doFinal.
      if (blockSize > 0) {
        ByteArrayOutputStream cipherBytes = new ByteArrayOutputStream();
        if (plainText.length > blockSize) {
          int blockStartsAt = 0;
          // Worked example: 600 bytes with a block size of 256 gives blocks = 2, so bytes 0–511 go
          // through two doFinal calls. The remainder of 88 bytes, starting at offset 512, takes a
          // third call, and the outputs are joined in order. An input of exactly 512 bytes takes
          // two calls and has no remainder.
          int blocks = plainText.length / blockSize;
          // blocks * block-size
          for (int i = 0; i < blocks; i++) {
            // Each piece goes through its own doFinal, so every piece is a complete, independent
            // cipher operation. Its output length is whatever the cipher produces for that piece.
            cipherBytes.write(cipher.doFinal(plainText, blockStartsAt, blockSize));
            blockStartsAt += blockSize;
          }
          // any last leftover bits
          if (plainText.length % blockSize > 0) {
            cipherBytes.write(cipher.doFinal(plainText, blockStartsAt, plainText.length % blockSize));
          }
        } else {
          // does not need to be split into blocks
          cipherBytes.write(cipher.doFinal(plainText));
        }
        return (cipherBytes.toByteArray());
      } else {
        // not using a block cipher, no problems with size
        return (cipher.doFinal(plainText));
      }
    } catch (IOException e) {
      throw new XSecurityException("Error encrypting data. " + getAlgorithmInfo(), e);
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error encrypting data. " + getAlgorithmInfo(), e);
    }
  }

  /**
   * Mirrors encrypt. Chunking depends on the block size the cipher reports after init in decrypt
   * mode, and the cipher-text is cut at multiples of that size. Each cut piece must be a unit the
   * cipher can decrypt on its own.
   */
  public byte[] decrypt(byte[] cipherText, PrivateKey privateKey) throws XSecurityException {
    Cipher cipher = getCipher();
    try {
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      int blockSize = cipher.getBlockSize();
      if (blockSize > 0) {
        ByteArrayOutputStream plainBytes = new ByteArrayOutputStream();
        if (cipherText.length > blockSize) {
          int blockStartsAt = 0;
          int blocks = cipherText.length / blockSize;
          // blocks * block-size
          for (int i = 0; i < blocks; i++) {
            plainBytes.write(cipher.doFinal(cipherText, blockStartsAt, blockSize));
            blockStartsAt += blockSize;
          }
          // any last leftover bits
          if (cipherText.length % blockSize > 0) {
            plainBytes.write(cipher.doFinal(cipherText, blockStartsAt, cipherText.length % blockSize));
          }
        } else {
          // does not need to be split into blocks
          plainBytes.write(cipher.doFinal(cipherText));
        }
        return (plainBytes.toByteArray());
      } else {
        // not using a block cipher, no problems with size
        return (cipher.doFinal(cipherText));
      }
    } catch (IOException e) {
      throw new XSecurityException("Error decrypting data. " + getAlgorithmInfo(), e);
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error decrypting data. " + getAlgorithmInfo(), e);
    }
  }

  /**
   * Each concrete subclass decides the key algorithm and parameters for its pairs.
   */
  public abstract KeyPair generateKeyPair() throws XSecurityException;

  /**
   * No initialize call is made, so the generator uses its provider's default key size and
   * randomness.
   */
  protected KeyPair generateKeyPair(String algorithm) throws XSecurityException {
    try {
      KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
      return (kpg.generateKeyPair());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm, e);
    }
  }

  protected KeyPair generateKeyPair(String algorithm, String provider) throws XSecurityException {
    try {
      KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, provider);
      return (kpg.generateKeyPair());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm +
          ", provider: " + provider, e);
    }
  }

  protected KeyPair generateKeyPair(String algorithm, int keySize) throws XSecurityException {
    try {
      KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm);
      // An unsupported size surfaces as InvalidParameterException. That exception is unchecked and
      // not a GeneralSecurityException, so it passes through this catch unwrapped.
      kpg.initialize(keySize);
      return (kpg.generateKeyPair());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm +
          ", keysize: " + keySize, e);
    }
  }

  protected KeyPair generateKeyPair(String algorithm, String provider, int keySize) throws XSecurityException {
    try {
      KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, provider);
      kpg.initialize(keySize);
      return (kpg.generateKeyPair());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating key-pair, algorithm: " + algorithm +
          ", provider: " + provider + ", keysize: " + keySize, e);
    }
  }
}
