package iaik.xml.crypto.pki;

import iaik.x509.X509Certificate;

import java.util.List;

/**
 * This interface provides access to revocation data of en certificate
 *
 */
public interface RevocationData
{
  /**
   *
   * @return the certificate the revocation data belongs to
   */
  public X509Certificate getCertificate();

  /**
   *
   * @return the revocation data for the certificate
   */
  public List getRevocationData();
}
