// Stands in for an outside library (PKI module).
package iaik.pki.pathvalidation;

import java.util.List;

/**
 * The outcome of path validation: the chain, end entity first, and the revocation infos.
 */
public class ValidationResult
{
  protected List certificateChain_;

  protected List revocationInfoList_;

  public ValidationResult(List certificateChain, List revocationInfoList)
  {
    certificateChain_ = certificateChain;
    revocationInfoList_ = revocationInfoList;
  }

  public List getCertificateChain()
  {
    return certificateChain_;
  }

  public List getRevocationInfoList()
  {
    return revocationInfoList_;
  }
}
