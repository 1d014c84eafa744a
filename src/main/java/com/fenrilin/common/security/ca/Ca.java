/*
 * Holds a certificate authority's key pair and certificate together with optional issuance
 * settings, and declares the three operations a concrete authority must supply: signing a
 * certificate, building a certificate signing request and building a CRL. The settings are plain
 * mutable fields that implementations read while signing, so they stay in effect for every later
 * sign call until they are changed or cleared with reset. The private key is exposed only to
 * subclasses.
 */
package com.fenrilin.common.security.ca;

import com.fenrilin.common.security.XSecurityException;

import java.math.BigInteger;
import java.net.URL;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public abstract class Ca
{
    /**
     * Set once in the constructor and never replaced; getCaPrivateKey keeps the private half
     * visible to subclasses only.
     */
    private KeyPair caKeyPair;
    private X509Certificate caCert;
    /**
     * This and the following settings start as null, meaning not configured; each setter stores
     * the caller's collection itself, so later changes the caller makes to it are seen here.
     */
    private EnumSet<KeyUsage> keyUsages;
    private EnumSet<ExtendedKeyUsage> extKeyUsages;
    private List<String> altSubjNameDNSNames;
    private List<String> altSubjNameEmails;
    private List<String> altSubjNameOtherNamePrincipals;
    private List<URL> crlDistributionPoints;
    
    protected Ca(KeyPair caKeyPair, X509Certificate caCert)
    {
        this.caKeyPair = caKeyPair;
        this.caCert = caCert;
    }
    
    public PublicKey getCaPublicKey()
    {
        return this.caKeyPair.getPublic();
    }

    protected PrivateKey getCaPrivateKey()
    {
        return this.caKeyPair.getPrivate();
    }
    
    public X509Certificate getCaCertificate()
    {
        return this.caCert;
    }
    
    public EnumSet<KeyUsage> getKeyUsages() {
        return keyUsages;
    }

    public void setKeyUsages(EnumSet<KeyUsage> keyUsages) {
        this.keyUsages = keyUsages;
    }

    public EnumSet<ExtendedKeyUsage> getExtendedKeyUsages() {
        return extKeyUsages;
    }

    public void setExtendedKeyUsages(EnumSet<ExtendedKeyUsage> extKeyUsages) {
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
     * Returns every issuance setting to null; the key pair and certificate are kept.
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
    
    public abstract X509Certificate sign(X509Certificate cert, BigInteger serialNumber, Date validTo, boolean isCA) throws XSecurityException;
    
    public abstract String csr(KeyPair keyPair, X509Certificate cert) throws XSecurityException;
    
    /**
     * The three lists are parallel: index i of each list describes one revoked certificate.
     */
    public abstract X509CRL crl(List<BigInteger> certSNs, List<Date> revokeDates, List<CRLReasonCode> reasonCodes) throws XSecurityException;
}
