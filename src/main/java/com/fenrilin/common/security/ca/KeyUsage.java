package com.fenrilin.common.security.ca;

/**
 * Key usage flags that can be configured on a Ca or X509CertificateFactory.
 */
public enum KeyUsage {
    CRL_SIGN,
    DATA_ENCIPHERMENT,
    DECIPHER_ONLY,
    DIGITAL_SIGNATURE,
    ENCIPHER_ONLY,
    KEY_AGREEMENT,
    KEY_CERT_SIGN,
    KEY_ENCIPHERMENT,
    NON_REPUDIATION
}
