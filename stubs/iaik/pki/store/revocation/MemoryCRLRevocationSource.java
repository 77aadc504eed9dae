// Stands in for an outside library (PKI module).
package iaik.pki.store.revocation;

import iaik.x509.X509CRL;

public class MemoryCRLRevocationSource implements RevocationSource
{
  protected X509CRL crl_;

  public MemoryCRLRevocationSource(X509CRL crl)
  {
    crl_ = crl;
  }

  public X509CRL getCRL()
  {
    return crl_;
  }
}
