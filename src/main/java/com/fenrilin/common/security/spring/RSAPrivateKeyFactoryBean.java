/*
 * Spring factory bean that reads a PEM-encoded private key from a configured Resource and exposes
 * it as a PrivateKey bean. The container sets the resource first and then calls createInstance,
 * which opens the resource's URL, hands a reader to SecurityUtils.privateKeyFromPEM and closes the
 * reader afterwards.
 */
package com.fenrilin.common.security.spring;

import com.fenrilin.common.io.IOUtils;
import com.fenrilin.common.security.SecurityUtils;

import java.io.InputStreamReader;
import java.io.Reader;
import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.beans.factory.config.AbstractFactoryBean;
import org.springframework.core.io.Resource;

public class RSAPrivateKeyFactoryBean extends AbstractFactoryBean<PrivateKey> {
  private static final Logger log = LoggerFactory.getLogger(RSAPrivateKeyFactoryBean.class);

  private Resource resource;

  @Required
  public void setResource(Resource resource) {
    this.resource = resource;
  }

  public Class<?> getObjectType() {
    return PrivateKey.class;
  }

  @Override
  protected PrivateKey createInstance() throws Exception {
    // With no charset given, the reader decodes with the platform default; resources that cannot
    // resolve to a URL fail here with an IOException.
    Reader reader = new InputStreamReader(resource.getURL().openStream());
    try {
      return SecurityUtils.privateKeyFromPEM(reader);
    } finally {
      // Running in finally releases the stream whether parsing returns a key or throws.
      IOUtils.close(reader);
    }
  }
}
