/*
 * Implements the certificate authority with Bouncy Castle, signing everything with SHA256WithRSA
 * under the authority's private key. sign builds a new X.509 v3 certificate from a given
 * certificate's subject and public key, issued under the authority's subject. It adds key
 * identifier and critical basic constraints extensions plus whichever configured settings BcUtils
 * adds, signs the certificate, and checks the result against the authority's public key. csr wraps
 * a key pair into a PEM-encoded PKCS#10 request, and crl builds a signed revocation list from
 * parallel lists of serial numbers, dates and reasons.
 */
package com.fenrilin.common.security.ca.bouncycastle;

import com.fenrilin.common.CommonConst;
import com.fenrilin.common.security.SecurityUtils;
import com.fenrilin.common.security.XSecurityException;
import com.fenrilin.common.security.ca.CRLReasonCode;
import com.fenrilin.common.security.ca.Ca;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BcCaImpl extends Ca
{
    private static final Logger log = LoggerFactory.getLogger(BcCaImpl.class);
    
    /**
     * Both algorithms are RSA-based and are used through BcRSAContentSignerBuilder, which expects
     * an RSA private key from the authority.
     */
    private static final String CERT_SIGNATURE_ALGORITHM = "SHA256WithRSA";
    private static final String CRL_SIGNATURE_ALGORITHM = "SHA256WithRSA";
    

    public BcCaImpl(KeyPair caKeyPair, X509Certificate caCert)
    {
       super(caKeyPair, caCert);
    }
    
    @Override
    public X509Certificate sign(X509Certificate cert, BigInteger serialNumber, Date validTo, boolean isCA) throws XSecurityException
    {
        X509Certificate signedCert;
        
        try
        {
            // Only the incoming certificate's subject and public key are carried over; its issuer,
            // validity, serial number and extensions are replaced.
            PrivateKey caPrivKey = getCaPrivateKey();
            PublicKey caPubKey = getCaPublicKey();
            
            // basic stuff
            SubjectPublicKeyInfo subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance(cert.getPublicKey().getEncoded());
            // The issuer is the authority certificate's subject, encoded as-is, which is the DN
            // that X509CertificateVerifier later matches against a trusted certificate's subject.
            X500Name issuerName = X500Name.getInstance(getCaCertificate().getSubjectX500Principal().getEncoded());
            X500Name subjectName = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
            // Validity starts at the moment of signing and ends at validTo; the serial number is
            // used as given, with no uniqueness check here.
            X509v3CertificateBuilder gen = new X509v3CertificateBuilder(issuerName, serialNumber, new Date(), validTo, subjectName, subjectPublicKeyInfo);

            // subject key identifier     
            gen.addExtension(
                    X509Extension.subjectKeyIdentifier, 
                    false, 
                    BcUtils.createSubjectKeyId(cert.getPublicKey()));
            
            // authority key identifier
            gen.addExtension(
                    X509Extension.authorityKeyIdentifier, 
                    false, 
                    BcUtils.createAuthorityKeyId(caPubKey));
            
            // CA basic constraint
            gen.addExtension(
                    X509Extension.basicConstraints, 
                    true, 
                    BcUtils.createBasicConstraints(isCA));
            
            // key usage
            BcUtils.maybeAddKeyUsageExtension(gen, getKeyUsages());
            
            // extended key usage
            BcUtils.maybeAddExtendedKeyUsageExtension(gen, getExtendedKeyUsages());
            
            // alternative subject name
            BcUtils.maybeAddAlternativeSubjectNameExtension(gen, 
                                                            getAltSubjNameEmails(), 
                                                            getAltSubjNameDNSNames(), 
                                                            getAltSubjNameOtherNamePrincipals());
            
            // CRL distribution point
            BcUtils.maybeAddCRLDistributionPointsExtension(gen, getCRLDistributionPoints());
            
            // signature
            AlgorithmIdentifier signatureAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find(CERT_SIGNATURE_ALGORITHM);
            // The digest is derived from the signature algorithm, which is SHA-256 for
            // SHA256WithRSA.
            AlgorithmIdentifier digestAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgId);
            // The JCA private key is re-read from its encoded form into the Bouncy Castle
            // lightweight key parameters that the RSA signer needs.
            AsymmetricKeyParameter privateKeyParam = PrivateKeyFactory.createKey(caPrivKey.getEncoded()); 
            ContentSigner signer = new BcRSAContentSignerBuilder(signatureAlgId, digestAlgId).build(privateKeyParam);
            
            // sign
            if (log.isDebugEnabled()) log.debug("Signing certificate: {}{}", CommonConst.NL, cert);
            X509CertificateHolder signedCertHolder = gen.build(signer);
            // Converts the Bouncy Castle holder back to a JCA certificate, so callers get the
            // standard type.
            signedCert =  BcUtils.convertCertificateHolder2Certificate(signedCertHolder);
        }
        catch (Exception e) {
            // Any failure during building or signing, checked or not, becomes an
            // XSecurityException.
            throw new XSecurityException("Error signing certificate: "+ CommonConst.NL + cert, e);
        }
        
        try {
            if (log.isDebugEnabled()) log.debug("About to verify signed certificate: {}{}", CommonConst.NL, signedCert);
            // Checks the new signature with the authority's public key, which fails if the stored
            // key pair's halves do not match.
            signedCert.verify(getCaPublicKey());
        }
        catch (GeneralSecurityException e) {
            throw new XSecurityException("Error verifying signed certificate: "+ CommonConst.NL + signedCert, e);
        }
        
         if (log.isDebugEnabled()) log.debug("Successfully signed certificate: {}{}", CommonConst.NL, signedCert);
         
        return signedCert;
    }
    
    @Override
    public String csr(KeyPair keyPair, X509Certificate cert) throws XSecurityException
    {
        try {
            // The request reuses the given certificate's signature algorithm name and subject, but
            // takes its public key from keyPair and is signed with keyPair's private key; no
            // attributes are included.
            PKCS10CertificationRequest req = new PKCS10CertificationRequest(
                    cert.getSigAlgName(), 
                    BcUtils.getCertSubject(cert), 
                    keyPair.getPublic(), 
                    null, 
                    keyPair.getPrivate(), 
                    BouncyCastleProvider.PROVIDER_NAME);
            
            // The DER request bytes are handed to SecurityUtils for PEM encoding.
            return SecurityUtils.csrToPEM(req.getEncoded());
        }
        catch (GeneralSecurityException e) {
            throw new XSecurityException("Error creating CSR for certificate: "+ CommonConst.NL + cert, e);
        }
    }
    
    @Override
    public X509CRL crl(List<BigInteger> certSNs, List<Date> revokeDates, List<CRLReasonCode> reasonCodes)
                     throws XSecurityException
    {
        // sanity checks
        int expectedSize = certSNs.size();
        // These checks run before the try block, so a length mismatch reaches the caller as
        // IllegalArgumentException rather than XSecurityException; for example, two serial numbers
        // with one date fail here.
        if (revokeDates.size() != expectedSize) {
            throw new IllegalArgumentException("Number of revoke dates must match the number of certificate serial numbers.");
        }
        if (reasonCodes.size() != expectedSize) {
            throw new IllegalArgumentException("Number of revoke reason codes must match the number of certificate serial numbers.");
        }
        
        try
        {
            X500Name issuerName = X500Name.getInstance(getCaSubject().getEncoded());
            // The CRL's this-update time is now; no next-update time is set.
            X509v2CRLBuilder crlGen = new X509v2CRLBuilder(issuerName, new Date());
            
            for (int i=0; i<certSNs.size(); i++) {
                // Each reason code is mapped to its numeric CRL form by BcUtils; entry i pairs
                // certSNs[i], revokeDates[i] and reasonCodes[i].
                int crlReasonCode = BcUtils.convertCRLReasonCode(reasonCodes.get(i));
                crlGen.addCRLEntry(certSNs.get(i), revokeDates.get(i), crlReasonCode);
            }
            
            // signature
            AlgorithmIdentifier signatureAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find(CRL_SIGNATURE_ALGORITHM);
            AlgorithmIdentifier digestAlgId = new DefaultDigestAlgorithmIdentifierFinder().find(signatureAlgId);
            // The CRL is signed with the same authority key and RSA signer setup as in sign.
            AsymmetricKeyParameter privateKeyParam = PrivateKeyFactory.createKey(getCaPrivateKey().getEncoded()); 
            ContentSigner signer = new BcRSAContentSignerBuilder(signatureAlgId, digestAlgId).build(privateKeyParam);
            
            // generate CRL
            if (log.isDebugEnabled()) log.debug("About to generate X.509 CRL.");
            // The CRL is built and converted back to a JCA X509CRL, as in sign, but unlike in sign
            // the result is not verified afterwards.
            X509CRLHolder crlHolder = crlGen.build(signer);
            X509CRL crl = BcUtils.convertCrlHolder2Crl(crlHolder);
            if (log.isDebugEnabled()) log.debug("X.509 CRL successfully generated: "+crl);
            
            return crl;
        }
        catch (Exception e) {
            // Anything thrown inside the try, including an exception from reason code conversion,
            // is wrapped here.
            throw new XSecurityException("Error generating CRL.", e);
        }
    }
    
    /**
     * Supplies the authority's subject as the CRL issuer name.
     */
    private X500Principal getCaSubject() throws XSecurityException {
        return BcUtils.getCertSubject(getCaCertificate());
    }
    
    private X509Principal getCaIssuer() throws XSecurityException {
        return BcUtils.getCertIssuer(getCaCertificate());
    }
}
