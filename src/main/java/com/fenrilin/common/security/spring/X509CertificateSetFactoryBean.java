/*
 * Spring factory bean that parses each configured Resource as an X.509 certificate and exposes
 * them together as one Set bean. createInstance reuses a single CertificateFactory, opens and
 * closes each resource's stream in turn, and stops on the first failure, so no partial set is
 * returned.
 */
package com.fenrilin.common.security.spring;

import com.fenrilin.common.io.IOUtils;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

public class X509CertificateSetFactoryBean extends AbstractFactoryBean<Set<X509Certificate>> {
  private static final Logger log = LoggerFactory.getLogger(X509CertificateSetFactoryBean.class);

  private Set<Resource> resources;

  @Required
  public void setResources(Set<Resource> resources) {
    this.resources = resources;
  }

  public Class<?> getObjectType() {
    // A class literal cannot carry type arguments, so the raw Set type is reported.
    return Set.class;
  }

  @Override
  protected Set<X509Certificate> createInstance() throws Exception {
    // Sized to the resource count. Equal certificates collapse, so two resources holding the same
    // certificate yield a set of one. An empty resource set yields an empty set, and a null one
    // throws here.
    Set<X509Certificate> certs = new HashSet<>(resources.size());
    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
    for (Resource resource : resources) {
      InputStream certIns = resource.getURL().openStream();
      try {
        X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certIns);
        certs.add(cert);
      } finally {
        // Each stream is closed before the next one is opened.
        IOUtils.close(certIns);
      }
    }

    return certs;
  }
}
