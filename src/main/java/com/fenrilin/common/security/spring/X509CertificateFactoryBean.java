/*
 * Spring factory bean that loads one X.509 certificate from a configured Resource and exposes it
 * as an X509Certificate bean. createInstance obtains an X.509 CertificateFactory, opens the
 * resource's URL and parses the stream, closing it whether parsing succeeds or fails.
 */
package com.fenrilin.common.security.spring;

import com.fenrilin.common.io.IOUtils;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

public class X509CertificateFactoryBean extends AbstractFactoryBean<X509Certificate> {
  private static final Logger log = LoggerFactory.getLogger(X509CertificateFactoryBean.class);

  private Resource resource;

  @Required
  public void setResource(Resource resource) {
    this.resource = resource;
  }

  public Class<?> getObjectType() {
    return X509Certificate.class;
  }

  @Override
  protected X509Certificate createInstance() throws Exception {
    // Standard providers supply an X.509 factory; it accepts DER or Base64 PEM input.
    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
    InputStream certIns = resource.getURL().openStream();
    try {
      // Only the first certificate in the stream is read. The cast holds because an X.509 factory
      // returns X509Certificate objects.
      return (X509Certificate) certFactory.generateCertificate(certIns);
    } finally {
      IOUtils.close(certIns);
    }
  }
}
