package com.fenrilin.common.security.crypto;

import com.fenrilin.common.PropertiesBasedAbstractFactory;
import com.fenrilin.common.PropertiesBasedAbstractFactoryException;
import com.fenrilin.common.ex.ShouldNeverHappenException;
import com.fenrilin.common.security.XSecurityException;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Symmetric cipher over the shared Cipher in AbstractCipher. Subclasses pick the algorithm and may
 * supply parameters through getParamSpec. Each encrypt or decrypt re-initializes the cipher, so an
 * instance must not be shared across threads.
 */
public abstract class SymmetricCipher extends AbstractCipher {

  private static final String CONFIG_RESOURCE = "symmetric_cipher.properties";

  private static final PropertiesBasedAbstractFactory<SymmetricCipher> impls;

  static {
    // A failure here aborts class initialization, and every later use of the class fails.
    try {
      impls = new PropertiesBasedAbstractFactory<SymmetricCipher>(CONFIG_RESOURCE, SymmetricCipher.class);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new ShouldNeverHappenException("Error initializing implementation map.", e);
    }
  }

  protected SymmetricCipher(String algorithm) throws XSecurityException {
    super(algorithm);
  }

  /**
   * Create a new instance of a {@code SymmetricCipher} using the algorithm specified.
   *
   * @param alg algorithm to use for the cipher.
   * @return {@code SymmetricCipher} instance.
   * @throws XSecurityException if any error occurs.
   */
  public static SymmetricCipher createInstance(SymmetricCipherAlgorithm alg) throws XSecurityException {
    try {
      // Looked up by name(), not getValue().
      SymmetricCipher impl = impls.create(alg.name());
      if (impl == null) {
        throw new XSecurityException("No implementation specified in '" + CONFIG_RESOURCE +
            "' for algorithm: " + alg.name());
      }
      return (impl);
    } catch (PropertiesBasedAbstractFactoryException e) {
      throw new XSecurityException("Error creating instance of " + SymmetricCipher.class.getName() +
          " with algorithm: " + alg, e);
    }
  }

  /**
   * Encrypt the specified plain-text using the specified key and the initialized algorithm.
   * The text is packed in UTF-8 bytes and the cipher-text returned is in raw byte form.
   *
   * @param plainText plain-text to encrypt.
   * @param secretKey secret-key to use for encryption.
   * @return encrypted bytes.
   * @throws XSecurityException thrown when an underlying error occurs performing the encryption.
   */
  public byte[] encrypt(String plainText, SecretKey secretKey) throws XSecurityException {
    try {
      return (encrypt(plainText.getBytes("UTF-8"), secretKey));
    } catch (UnsupportedEncodingException e) {
      throw new ShouldNeverHappenException("Error encrypting data. " + getAlgorithmInfo(), e);
    }
  }

  /**
   * Encrypt the specified plain-text using the specified key and the initialized algorithm.
   * The cipher-text returned is in raw byte form.
   *
   * @param plainText plain-text to encrypt.
   * @param secretKey secret-key to use for encryption.
   * @return encrypted bytes.
   * @throws XSecurityException thrown when an underlying error occurs performing the encryption.
   */
  public byte[] encrypt(byte[] plainText, SecretKey secretKey) throws XSecurityException {
    Cipher cipher = getCipher();
    try {
      // initForEncryption already throws XSecurityException, which passes through without a second
      // wrap. The whole input then goes through one doFinal, so no block splitting is done.
      initForEncryption(secretKey);
      return (cipher.doFinal(plainText));
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error encrypting data. " + getAlgorithmInfo(), e);
    }
  }

  /**
   * Decrypt the specified cipher-text using the specified key and the initialized algorithm.
   *
   * @param cipherText cipher-text to decrypt.
   * @param secretKey  secret-key to use for decryption.
   * @return raw, decrypted bytes.
   * @throws XSecurityException thrown when an underlying error occurs performing the decryption.
   */
  public byte[] decrypt(byte[] cipherText, SecretKey secretKey) throws XSecurityException {
    Cipher cipher = getCipher();
    try {
      // Decryption must use the same key and the same parameter spec as encryption. Padding or
      // block size errors from doFinal are GeneralSecurityExceptions and get wrapped.
      initForDecryption(secretKey);
      return (cipher.doFinal(cipherText));
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error decrypting data. " + getAlgorithmInfo(), e);
    }
  }

  /**
   * Subclasses return a key suited to their cipher's algorithm.
   */
  public abstract SecretKey generateSecretKey() throws XSecurityException;

  /**
   * Without a key size, the generator chooses its provider's default size.
   */
  public SecretKey generateSecretKey(String algorithm) throws XSecurityException {
    try {
      KeyGenerator kg = KeyGenerator.getInstance(algorithm);
      return (kg.generateKey());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating secret key, algorithm: " + algorithm, e);
    }
  }

  public SecretKey generateSecretKey(String algorithm, String provider) throws XSecurityException {
    try {
      KeyGenerator kg = KeyGenerator.getInstance(algorithm, provider);
      return (kg.generateKey());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating secret key, algorithm: " + algorithm +
          ", provider: " + provider, e);
    }
  }

  /**
   * init(keySize) throws the unchecked InvalidParameterException, so an unsupported size escapes
   * without being wrapped.
   */
  public SecretKey generateSecretKey(String algorithm, int keySize) throws XSecurityException {
    try {
      KeyGenerator kg = KeyGenerator.getInstance(algorithm);
      kg.init(keySize);
      return (kg.generateKey());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating secret key, algorithm: " + algorithm +
          ", keysize: " + keySize, e);
    }
  }

  public SecretKey generateSecretKey(String algorithm, String provider, int keySize) throws XSecurityException {
    try {
      KeyGenerator kg = KeyGenerator.getInstance(algorithm, provider);
      kg.init(keySize);
      return (kg.generateKey());
    } catch (GeneralSecurityException e) {
      throw new XSecurityException("Error generating secret key, algorithm: " + algorithm +
          ", provider: " + provider + ", keysize: " + keySize, e);
    }
  }

  /**
   * Null makes the cipher initialize from the key alone. Per the Cipher contract, when parameters
   * are needed but not supplied, encryption generates its own, while decryption raises
   * InvalidKeyException. Overrides must therefore return the same spec in both modes.
   */
  protected AlgorithmParameterSpec getParamSpec() {
    // default implementation, does not require it
    return (null);
  }

  /**
   * Protected so subclasses can change encryption setup. The decryption counterpart is private.
   */
  protected void initForEncryption(SecretKey secretKey) throws XSecurityException {
    try {
      AlgorithmParameterSpec paramSpec = getParamSpec();
      if (paramSpec != null) {
        getCipher().init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
      } else {
        getCipher().init(Cipher.ENCRYPT_MODE, secretKey);
      }
    } catch (InvalidKeyException e) {
      throw new XSecurityException("Error initializing cipher for encryption. " + getAlgorithmInfo(), e);
    } catch (InvalidAlgorithmParameterException e) {
      throw new XSecurityException("Error initializing cipher for encryption. " + getAlgorithmInfo(), e);
    }
  }

  /**
   * Must build the cipher state the same way as initForEncryption, or ciphertext will not decrypt.
   */
  private void initForDecryption(SecretKey secretKey) throws XSecurityException {
    try {
      AlgorithmParameterSpec paramSpec = getParamSpec();
      if (paramSpec != null) {
        getCipher().init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
      } else {
        getCipher().init(Cipher.DECRYPT_MODE, secretKey);
      }
    } catch (InvalidKeyException e) {
      throw new XSecurityException("Error initializing cipher for decryption. " + getAlgorithmInfo(), e);
    } catch (InvalidAlgorithmParameterException e) {
      throw new XSecurityException("Error initializing cipher for decryption. " + getAlgorithmInfo(), e);
    }
  }
}
