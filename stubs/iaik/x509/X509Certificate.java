// Stands in for an outside library (X.509 certificates).
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * An X.509 certificate, parsed by the JDK.
 */
public class X509Certificate
{
  protected java.security.cert.X509Certificate certificate_;

  public X509Certificate(byte[] encoded) throws CertificateException
  {
    certificate_ = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(encoded));
  }

  /**
   * Returns the JDK's form of this certificate.
   */
  public java.security.cert.X509Certificate getJDKCertificate()
  {
    return certificate_;
  }

  public PublicKey getPublicKey()
  {
    return certificate_.getPublicKey();
  }

  public boolean equals(Object obj)
  {
    return obj instanceof X509Certificate
        && certificate_.equals(((X509Certificate)obj).certificate_);
  }

  public int hashCode()
  {
    return certificate_.hashCode();
  }
}
