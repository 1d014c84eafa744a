/*
 * Static helpers that turn the package's own key usage, extended key usage, CRL reason and
 * distribution point values into Bouncy Castle ASN.1 objects and add them to certificates as
 * extensions. The maybeAdd methods are called while an X509v3CertificateBuilder is being filled.
 * Each one checks its input for null or empty, calls the matching convert method and adds the
 * result as a non-critical extension, so a caller can pass optional settings straight through. The
 * key identifier helpers parse a JCA public key into SubjectPublicKeyInfo. The last two methods
 * turn Bouncy Castle holders back into JCA certificate and CRL objects.
 */
package com.fenrilin.common.security.ca.bouncycastle;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.ca.CRLReasonCode;
import com.fenrilin.common.security.ca.ExtendedKeyUsage;
import com.fenrilin.common.security.ca.KeyUsage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.PrincipalUtil;
import org.bouncycastle.jce.X509Principal;

/**
 * Holds no state: every member is static, and the private constructor below keeps the class from
 * being instantiated.
 */
public final class BcUtils {
    private BcUtils() {
    }

    public static X500Principal getCertSubject(X509Certificate cert) {
        return cert.getSubjectX500Principal();
    }

    /**
     * Reads the issuer name from the certificate encoding through PrincipalUtil. An encoding
     * failure is rethrown as XSecurityException, with the certificate text after a line separator
     * in the message.
     */
    public static X509Principal getCertIssuer(X509Certificate cert) throws XSecurityException {
        try {
            return PrincipalUtil.getIssuerX509Principal(cert);
        } catch (CertificateEncodingException e) {
            throw new XSecurityException("Error extracting issuer DN from certificate: " + CommonConst.NL + cert, e);
        }
    }

    public static SubjectKeyIdentifier createSubjectKeyId(PublicKey pubKey) throws XSecurityException {
        try {
            // getEncoded gives the key in its DER SubjectPublicKeyInfo form, which is parsed back
            // into an ASN.1 sequence so the identifier can be derived from the key info. Only an
            // IOException from the parse is wrapped; a top-level object that is not a sequence
            // fails the cast instead.
            ByteArrayInputStream bIn = new ByteArrayInputStream(pubKey.getEncoded());
            SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(bIn).readObject());
            return new SubjectKeyIdentifier(info);
        } catch (IOException e) {
            throw new XSecurityException("Error creating subject key identifier from input certificate public key: " + pubKey, e);
        }
    }

    public static AuthorityKeyIdentifier createAuthorityKeyId(PublicKey pubKey) throws XSecurityException {
        try {
            // Parses the key exactly as createSubjectKeyId does, so for a self-signed certificate
            // both identifiers are built from the same key info.
            ByteArrayInputStream bIn = new ByteArrayInputStream(pubKey.getEncoded());
            SubjectPublicKeyInfo info = new SubjectPublicKeyInfo((ASN1Sequence) new ASN1InputStream(bIn).readObject());
            return new AuthorityKeyIdentifier(info);
        } catch (IOException e) {
            throw new XSecurityException("Error creating authority key identifier from public key: " + pubKey, e);
        }
    }

    /**
     * Only the CA flag is passed, with no path length limit.
     */
    public static BasicConstraints createBasicConstraints(boolean isCA) {
        return new BasicConstraints(isCA);
    }

    public static void maybeAddKeyUsageExtension(X509v3CertificateBuilder gen,
                                                 Set<KeyUsage> keyUsages) {
        // A null or empty set adds nothing, so a certificate with no configured key usages has no
        // key usage extension at all; when the extension is added it is non-critical.
        if (keyUsages != null && !keyUsages.isEmpty()) {
            gen.addExtension(X509Extension.keyUsage, false, convertKeyUsage(keyUsages));
        }
    }

    public static org.bouncycastle.asn1.x509.KeyUsage convertKeyUsage(Set<KeyUsage> keyUsages) {
        // Each requested usage ORs its Bouncy Castle flag into one bit string, so neither the
        // order of the checks nor the set's order matters. For example, {DIGITAL_SIGNATURE,
        // KEY_ENCIPHERMENT} gives digitalSignature | keyEncipherment. An empty set yields a key
        // usage of 0, and a null set throws NullPointerException at the first contains call.
        int value = 0;
        if (keyUsages.contains(KeyUsage.CRL_SIGN)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.cRLSign;
        }
        if (keyUsages.contains(KeyUsage.DATA_ENCIPHERMENT)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.dataEncipherment;
        }
        if (keyUsages.contains(KeyUsage.DECIPHER_ONLY)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.decipherOnly;
        }
        if (keyUsages.contains(KeyUsage.DIGITAL_SIGNATURE)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.digitalSignature;
        }
        if (keyUsages.contains(KeyUsage.ENCIPHER_ONLY)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.encipherOnly;
        }
        if (keyUsages.contains(KeyUsage.KEY_AGREEMENT)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.keyAgreement;
        }
        if (keyUsages.contains(KeyUsage.KEY_CERT_SIGN)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.keyCertSign;
        }
        if (keyUsages.contains(KeyUsage.KEY_ENCIPHERMENT)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.keyEncipherment;
        }
        if (keyUsages.contains(KeyUsage.NON_REPUDIATION)) {
            value |= org.bouncycastle.asn1.x509.KeyUsage.nonRepudiation;
        }
        return new org.bouncycastle.asn1.x509.KeyUsage(value);
    }

    public static void maybeAddExtendedKeyUsageExtension(X509v3CertificateBuilder gen,
                                                         Set<ExtendedKeyUsage> keyUsages) {
        // Same guard as for key usage: a null or empty set adds nothing, otherwise one
        // non-critical extension is added.
        if (keyUsages != null && !keyUsages.isEmpty()) {
            gen.addExtension(X509Extension.extendedKeyUsage, false, convertExtendedKeyUsage(keyUsages));
        }
    }

    public static void maybeAddAlternativeSubjectNameExtension(X509v3CertificateBuilder gen,
                                                               List<String> emails, List<String> dnsNames,
                                                               List<String> principals) {
        // Names are collected in a fixed order, whatever the argument order: DNS names first, then
        // emails, then principals.
        List<ASN1Encodable> encodables = new ArrayList<>();
        if (dnsNames != null && !dnsNames.isEmpty()) {
            for (String dnsName : dnsNames) {
                encodables.add(new GeneralName(GeneralName.dNSName, dnsName));
            }
        }
        if (emails != null && !emails.isEmpty()) {
            for (String email : emails) {
                encodables.add(new GeneralName(GeneralName.rfc822Name, email));
            }
        }
        if (principals != null && !principals.isEmpty()) {
            for (String principal : principals) {
                // otherName carrying a Microsoft User Principal Name (UPN)
                DERSequence seq = new DERSequence(new ASN1Encodable[]{
                        new DERObjectIdentifier("1.3.6.1.4.1.311.20.2.3"),
                        new DERTaggedObject(true, 0, new DERUTF8String(principal))
                });
                // Each principal becomes its own otherName GeneralName. Its value is a sequence of
                // the type identifier and an explicitly tagged [0] UTF-8 string.
                encodables.add(new GeneralName(GeneralName.otherName, seq));
            }
        }
        // If all three lists are null or empty, no extension is written, so an empty subject
        // alternative name sequence never appears. For example, one DNS name and two emails give a
        // single non-critical extension holding three names.
        if (!encodables.isEmpty()) {
            GeneralNames subjectAltNames = new GeneralNames(new DERSequence(encodables.toArray(new ASN1Encodable[encodables.size()])));
            gen.addExtension(X509Extension.subjectAlternativeName, false, subjectAltNames);
        }
    }

    public static org.bouncycastle.asn1.x509.ExtendedKeyUsage convertExtendedKeyUsage(
            Set<ExtendedKeyUsage> keyUsages) {
        // Output order follows these checks, not the set's iteration order:
        // {SERVER_AUTHENTICATION, CLIENT_AUTHENTICATION} yields clientAuth then serverAuth. A set
        // member not matched by any check below adds nothing, and an empty set gives an empty
        // purpose list.
        Vector<KeyPurposeId> usages = new Vector<>(keyUsages.size());
        if (keyUsages.contains(ExtendedKeyUsage.CLIENT_AUTHENTICATION)) {
            usages.add(KeyPurposeId.id_kp_clientAuth);
        }
        if (keyUsages.contains(ExtendedKeyUsage.CODE_SIGNING)) {
            usages.add(KeyPurposeId.id_kp_codeSigning);
        }
        if (keyUsages.contains(ExtendedKeyUsage.EMAIL_PROTECTION)) {
            usages.add(KeyPurposeId.id_kp_emailProtection);
        }
        if (keyUsages.contains(ExtendedKeyUsage.IPSEC_END_SYSTEM)) {
            usages.add(KeyPurposeId.id_kp_ipsecEndSystem);
        }
        if (keyUsages.contains(ExtendedKeyUsage.IPSEC_TUNNEL)) {
            usages.add(KeyPurposeId.id_kp_ipsecTunnel);
        }
        if (keyUsages.contains(ExtendedKeyUsage.IPSEC_USER)) {
            usages.add(KeyPurposeId.id_kp_ipsecUser);
        }
        if (keyUsages.contains(ExtendedKeyUsage.OCSP_SIGNING)) {
            usages.add(KeyPurposeId.id_kp_OCSPSigning);
        }
        if (keyUsages.contains(ExtendedKeyUsage.SERVER_AUTHENTICATION)) {
            usages.add(KeyPurposeId.id_kp_serverAuth);
        }
        if (keyUsages.contains(ExtendedKeyUsage.SMART_CARD_LOGON)) {
            usages.add(KeyPurposeId.id_kp_smartcardlogon);
        }
        if (keyUsages.contains(ExtendedKeyUsage.TIMESTAMPING)) {
            usages.add(KeyPurposeId.id_kp_timeStamping);
        }
        return new org.bouncycastle.asn1.x509.ExtendedKeyUsage(usages);
    }

    public static int convertCRLReasonCode(CRLReasonCode reasonCode) {
        // A null reasonCode throws NullPointerException at the switch. The default branch is
        // reached only by a CRLReasonCode constant not listed here, and its message reports both
        // the constant's numeric value and its name.
        switch (reasonCode) {
            case AA_COMPROMISE:
                return CRLReason.aACompromise;
            case AFFILIATION_CHANGED:
                return CRLReason.affiliationChanged;
            case CA_COMPROMISE:
                return CRLReason.cACompromise;
            case CERTIFICATE_HOLD:
                return CRLReason.certificateHold;
            case CESSATION_OF_OPERATION:
                return CRLReason.cessationOfOperation;
            case KEY_COMPROMISE:
                return CRLReason.keyCompromise;
            case PRIVILEDGE_WITHDRAWN:
                return CRLReason.privilegeWithdrawn;
            case REMOVE_FROM_CRL:
                return CRLReason.removeFromCRL;
            case SUPERSEDED:
                return CRLReason.superseded;
            case UNSPECIFIED:
                return CRLReason.unspecified;
            default:
                throw new IllegalArgumentException("CRL reason code: " + reasonCode.getValue() + '(' +
                        reasonCode.name() + ") not recognized");
        }
    }

    public static void maybeAddCRLDistributionPointsExtension(X509v3CertificateBuilder gen, List<URL> crlDistrPoints) {
        // A null or empty list adds nothing; otherwise all points go into one non-critical
        // extension.
        if (crlDistrPoints != null && !crlDistrPoints.isEmpty()) {
            gen.addExtension(X509Extension.cRLDistributionPoints, false, convertCRLDistributionPoint(crlDistrPoints));
        }
    }

    /**
     * Each URL becomes its own DistributionPoint holding a single URI fullName, with no
     * reasons and no CRL issuer. For example, two URLs give two points rather than one point
     * listing both names. An empty list gives an empty CRLDistPoint.
     */
    public static CRLDistPoint convertCRLDistributionPoint(List<URL> urls) {
        List<DistributionPoint> points = new ArrayList<>(urls.size());
        for (URL url : urls) {
            // The URL's string form is encoded as an IA5String uniform resource identifier name.
            GeneralName crlUrl = new GeneralName(GeneralName.uniformResourceIdentifier, new DERIA5String(url.toString()));
            GeneralNames gns = new GeneralNames(new DERSequence(crlUrl));
            DistributionPointName dpn = new DistributionPointName(DistributionPointName.FULL_NAME, gns);
            points.add(new DistributionPoint(dpn, null, null));
        }
        return new CRLDistPoint(
                points.toArray(new DistributionPoint[points.size()]));
    }

    public static X509Certificate convertCertificateHolder2Certificate(X509CertificateHolder certHolder)
            throws CertificateException {
        // A new converter is made on each call with no provider set, and a CertificateException
        // from the conversion goes straight to the caller.
        return new JcaX509CertificateConverter().getCertificate(certHolder);
    }

    public static X509CRL convertCrlHolder2Crl(X509CRLHolder crlHolder) throws CRLException {
        // Same pattern for CRLs: a new converter per call, and a CRLException goes to the caller
        // unchanged.
        return new JcaX509CRLConverter().getCRL(crlHolder);
    }
}
