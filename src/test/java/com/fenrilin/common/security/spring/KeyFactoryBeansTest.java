/*
 * Loads a Spring XML context from the classpath and checks the beans it builds from PEM resources:
 * a private key, a certificate and a set of trusted entries; the context is closed in a finally
 * block even when an assertion fails.
 */
package com.fenrilin.common.security.spring;

import static org.junit.Assert.*;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Set;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class KeyFactoryBeansTest {

    @Test
    public void keyAndCertificatesAreReadFromPemResources() {
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("com/fenrilin/common/security/spring/keys-context.xml");
        try {
            PrivateKey key = ctx.getBean("privateKey", PrivateKey.class);
            X509Certificate cert = ctx.getBean("certificate", X509Certificate.class);
            // Equal RSA moduli show that the private key pairs with the certificate's public key;
            // the casts assume both keys are RSA.
            assertEquals(((RSAPrivateCrtKey) key).getModulus(), ((RSAPublicKey) cert.getPublicKey()).getModulus());
            assertTrue(cert.getSubjectX500Principal().getName().contains("CN=Spring Test"));
            assertEquals(2, ctx.getBean("trusted", Set.class).size());
        } finally {
            ctx.close();
        }
    }
}
