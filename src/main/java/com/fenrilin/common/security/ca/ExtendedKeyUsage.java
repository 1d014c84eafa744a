package com.fenrilin.common.security.ca;

/**
 * Extended key usage purposes that can be configured on a Ca or X509CertificateFactory before
 * issuing.
 */
public enum ExtendedKeyUsage {
    CLIENT_AUTHENTICATION,
    CODE_SIGNING,
    EMAIL_PROTECTION,
    IPSEC_END_SYSTEM,
    IPSEC_TUNNEL,
    IPSEC_USER,
    OCSP_SIGNING,
    SERVER_AUTHENTICATION,
    SMART_CARD_LOGON,
    TIMESTAMPING
}
