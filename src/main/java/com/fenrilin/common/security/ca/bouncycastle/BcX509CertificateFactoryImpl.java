/*
 * Builds and signs a self-signed X.509 v3 certificate from a key pair, a serial number, a subject
 * DN and a validity window. The DN serves as both subject and issuer, and the key identifier and
 * CA basic constraints extensions are always added. The optional key usage, extended key usage,
 * subject alternative name and CRL distribution point extensions come from settings read through
 * the inherited getters and are added through BcUtils. The builder is signed with the key pair's
 * private key through a Bouncy Castle RSA signer, converted to a JCA certificate and returned. Any
 * failure surfaces as one XSecurityException naming the subject.
 */
package com.fenrilin.common.security.ca.bouncycastle;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.ca.X509CertificateFactory;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BcX509CertificateFactoryImpl extends X509CertificateFactory {
    private static final Logger log = LoggerFactory.getLogger(BcX509CertificateFactoryImpl.class);
    /**
     * The signature algorithm is looked up by this name, and the digest identifier is derived from
     * the result, so changing the name changes both.
     */
    private static final String CERT_SIGNATURE_ALGORITHM = "SHA1WithRSA";

    @Override
    public X509Certificate createSelfSignedCertificate(KeyPair keyPair, BigInteger serialNumber,
                                                       String subjectDN,
                                                       Date validFrom, Date validTo) throws XSecurityException {
        try {
            // The DN string is parsed by X500Principal, so a malformed DN throws
            // IllegalArgumentException, which the catch below wraps. The principal's encoding is
            // then re-read as a Bouncy Castle X500Name.
            X500Name subject = X500Name.getInstance(new X500Principal(subjectDN).getEncoded());
            SubjectPublicKeyInfo subjectPublicKeyInfo =
                    SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded());

            // subject is passed as both issuer and subject, which makes the certificate
            // self-issued.
            X509v3CertificateBuilder gen
                    = new X509v3CertificateBuilder(subject, serialNumber,
                    validFrom, validTo, subject, subjectPublicKeyInfo);

            // Both key identifiers come from the same public key. Basic constraints is the only
            // extension marked critical, and it has the CA flag set.
            gen.addExtension(X509Extension.subjectKeyIdentifier, false,
                    BcUtils.createSubjectKeyId(keyPair.getPublic()));
            gen.addExtension(X509Extension.authorityKeyIdentifier, false,
                    BcUtils.createAuthorityKeyId(keyPair.getPublic()));
            gen.addExtension(X509Extension.basicConstraints, true,
                    BcUtils.createBasicConstraints(true));

            // Each optional extension is skipped when its getter returns null or an empty
            // collection, so with no settings the certificate carries only the three extensions
            // above.
            BcUtils.maybeAddKeyUsageExtension(gen, getKeyUsages());
            BcUtils.maybeAddExtendedKeyUsageExtension(gen, getExtendedKeyUsages());
            BcUtils.maybeAddAlternativeSubjectNameExtension(gen, getAltSubjNameEmails(),
                    getAltSubjNameDNSNames(), getAltSubjNameOtherNamePrincipals());
            BcUtils.maybeAddCRLDistributionPointsExtension(gen, getCRLDistributionPoints());

            AlgorithmIdentifier signatureAlgId =
                    new DefaultSignatureAlgorithmIdentifierFinder().find(CERT_SIGNATURE_ALGORITHM);
            AlgorithmIdentifier digestAlgId =
                    new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgId);


            // The private key's encoding is turned into a Bouncy Castle key parameter for the RSA
            // signer builder, so the key pair is expected to be RSA.
            AsymmetricKeyParameter privateKeyParam = PrivateKeyFactory.createKey(keyPair.getPrivate().getEncoded());
            ContentSigner signer = new BcRSAContentSignerBuilder(signatureAlgId, digestAlgId).build(privateKeyParam);

            X509CertificateHolder certHolder = gen.build(signer);

            // Converts the signed holder into a JCA certificate. The debug check avoids building
            // the certificate text when debug logging is off.
            X509Certificate cert = BcUtils.convertCertificateHolder2Certificate(certHolder);
            if (log.isDebugEnabled()) {
                log.debug("Successfully created self-signed certificate: " + CommonConst.NL + cert);
            }
            return cert;
        } catch (Exception e) {
            throw new XSecurityException("Error creating self-signed certificate " +
                    "for subject: " + subjectDN, e);
        }
    }
}
