// Stands in for an outside library (PKI module).
package iaik.pki;

import java.util.List;

/**
 * The certificates and CRLs that path building and validation may use.
 */
public class PKIConfiguration
{
  protected List certificates_;

  protected List crls_;

  public PKIConfiguration(List certificates, List crls)
  {
    certificates_ = certificates;
    crls_ = crls;
  }

  public List getCertificates()
  {
    return certificates_;
  }

  public List getCRLs()
  {
    return crls_;
  }
}
