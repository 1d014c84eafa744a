/*
 * Checks that a certificate is currently valid and chains by signature to a fixed set of trusted
 * certificates. Each verify step finds the issuer among the trusted certificates by subject DN,
 * checks the signature with that issuer's key, then verifies the issuer recursively, stopping at a
 * trusted self-signed certificate. Failures surface as XSecurityException.
 */
package com.fenrilin.common.security.ca;

import com.fenrilin.common.security.XSecurityException;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class X509CertificateVerifier
{
    private static final Logger log = LoggerFactory.getLogger(X509CertificateVerifier.class);
    
    private Set<X509Certificate> trustedCerts;
    
    public X509CertificateVerifier(Set<X509Certificate> trustedCerts)
    {
        this.trustedCerts = trustedCerts;
    }
    
    public void verify(X509Certificate cert) throws XSecurityException
    {
        Calendar now = Calendar.getInstance();
        String subjectDN = cert.getSubjectDN().getName();
        String issuerDN = cert.getIssuerDN().getName();
        
        try
        {
            // An expired or not-yet-valid certificate throws here, before any signature check.
            cert.checkValidity(now.getTime());
            
            if (subjectDN.equals(issuerDN) && trustedCerts.contains(cert)) {
                // self-signed and trusted; an untrusted one is looked up like any other below
                cert.verify(cert.getPublicKey());
                return; // done
            }
            
            // not self-signed, try to find its issuer certificate in the trusted certs
            for (X509Certificate trustedCert : trustedCerts)
            {
                String trustedCertSubjectDN = trustedCert.getSubjectDN().getName();
                if (trustedCertSubjectDN.equals(issuerDN)) 
                {
                    // Only the first trusted certificate with this subject DN is tried. Example: a
                    // leaf issued by a trusted intermediate, which a trusted root issued, is
                    // checked with the intermediate's key, then the intermediate with the root's
                    // key, then the root by itself.
                    cert.verify(trustedCert.getPublicKey());
                    
                    // verify issuer certificate
                    verify(trustedCert);
                    return; // done
                }
            }
            
            throw new XSecurityException("Cannot verify certificate: "+cert+" because its issuer certificate (subject DN="+issuerDN+") is not present in the trusted certificate set.");
        } 
        catch (GeneralSecurityException e) {
            throw new XSecurityException("Error verifying certificate with subject DN: "+subjectDN, e);
        }
    }
}
