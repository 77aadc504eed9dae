// Stands in for an outside library (PKI module).
package iaik.pki.store.revocation;

import iaik.x509.X509Certificate;

import java.util.List;

public class RevocationInfo
{
  protected X509Certificate certificate_;

  protected List revocationSources_;

  public RevocationInfo(X509Certificate certificate, List revocationSources)
  {
    certificate_ = certificate;
    revocationSources_ = revocationSources;
  }

  public X509Certificate getCertificate()
  {
    return certificate_;
  }

  public List getRevocationSources()
  {
    return revocationSources_;
  }
}
