// Stands in for an outside library (X.509 CRLs).
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509CRL
{
  protected java.security.cert.X509CRL crl_;

  public X509CRL(byte[] encoded) throws CRLException
  {
    try {
      crl_ = (java.security.cert.X509CRL)CertificateFactory.getInstance("X.509")
          .generateCRL(new ByteArrayInputStream(encoded));
    } catch (CertificateException e) {
      throw new CRLException(e.getMessage(), e);
    }
  }

  /**
   * Returns the JDK's form of this CRL.
   */
  public java.security.cert.X509CRL getJDKCRL()
  {
    return crl_;
  }
}
