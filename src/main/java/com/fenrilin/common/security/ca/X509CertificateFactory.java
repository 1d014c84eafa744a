/*
 * Keeps the same optional certificate settings as Ca, but typed as Set rather than EnumSet, for
 * code that creates self-signed certificates instead of signing with an authority's key. An
 * implementation supplies createSelfSignedCertificate. The settings are mutable fields with public
 * getters, and they stay set across calls until reset clears them.
 */
package com.fenrilin.common.security.ca;

import com.fenrilin.common.security.XSecurityException;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Abstract factory for creating X.509 certificates.
 * 
 * Implementations can wrap functionality from some existing library, e.g. Bouncy Castle.
 * 
 */
public abstract class X509CertificateFactory 
{
    /**
     * All settings start as null, meaning not configured; each setter keeps a reference to the
     * caller's collection rather than a copy, so the caller's later edits show through.
     */
    private Set<KeyUsage> keyUsages;
    private Set<ExtendedKeyUsage> extKeyUsages;
    private List<String> altSubjNameDNSNames;
    private List<String> altSubjNameEmails;
    private List<String> altSubjNameOtherNamePrincipals;
    private List<URL> crlDistributionPoints;
    
    public Set<KeyUsage> getKeyUsages() {
        return keyUsages;
    }
    public void setKeyUsages(Set<KeyUsage> keyUsages) {
        this.keyUsages = keyUsages;
    }
    public Set<ExtendedKeyUsage> getExtendedKeyUsages() {
        return extKeyUsages;
    }
    public void setExtendedKeyUsages(Set<ExtendedKeyUsage> extKeyUsages) {
        this.extKeyUsages = extKeyUsages;
    }
    public List<String> getAltSubjNameDNSNames() {
        return altSubjNameDNSNames;
    }
    public void setAltSubjNameDNSNames(List<String> altSubjNameDNSNames) {
        this.altSubjNameDNSNames = altSubjNameDNSNames;
    }
    public List<String> getAltSubjNameEmails() {
        return altSubjNameEmails;
    }
    public void setAltSubjNameEmails(List<String> altSubjNameEmails) {
        this.altSubjNameEmails = altSubjNameEmails;
    }
    public List<String> getAltSubjNameOtherNamePrincipals() {
        return altSubjNameOtherNamePrincipals;
    }
    public void setAltSubjNameOtherNamePrincipals(List<String> altSubjNameOtherNamePrincipals) {
        this.altSubjNameOtherNamePrincipals = altSubjNameOtherNamePrincipals;
    }
    public List<URL> getCRLDistributionPoints() {
        return crlDistributionPoints;
    }
    public void setCRLDistributionPoints(List<URL> cRLDistributionPoints) {
        this.crlDistributionPoints = cRLDistributionPoints;
    }
    
    /**
     * Returns every setting to null; the factory holds no other state.
     */
    public void reset()
    {
        this.keyUsages = null;
        this.extKeyUsages = null;
        this.altSubjNameDNSNames = null;
        this.altSubjNameEmails = null;
        this.altSubjNameOtherNamePrincipals = null;
        this.crlDistributionPoints = null;
    }

    /**
     * Takes the validity window explicitly as validFrom and validTo, unlike Ca.sign, which takes
     * only an end date; the subject is a plain string and the caller chooses the serial number.
     */
    public abstract X509Certificate createSelfSignedCertificate(KeyPair keyPair, 
                                                                BigInteger serialNum, 
                                                                String subject, 
                                                                Date validFrom, 
                                                                Date validTo) throws XSecurityException;
}
