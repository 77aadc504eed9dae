// Stands in for an outside library (PKI module).
package iaik.pki;

import java.util.List;

public class PKIProfile
{
  protected List trustedCertificates_;

  protected boolean revocationChecking_;

  public PKIProfile(List trustedCertificates, boolean revocationChecking)
  {
    trustedCertificates_ = trustedCertificates;
    revocationChecking_ = revocationChecking;
  }

  public List getTrustedCertificates()
  {
    return trustedCertificates_;
  }

  public boolean isRevocationChecking()
  {
    return revocationChecking_;
  }
}
