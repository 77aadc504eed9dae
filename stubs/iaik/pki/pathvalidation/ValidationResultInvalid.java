// Stands in for an outside library (PKI module).
package iaik.pki.pathvalidation;

import java.util.ArrayList;

public class ValidationResultInvalid extends ValidationResult
{
  protected int index_;

  protected String failedReason_;

  public ValidationResultInvalid(int index, String failedReason)
  {
    super(null, new ArrayList());
    index_ = index;
    failedReason_ = failedReason;
  }

  public int getIndex()
  {
    return index_;
  }

  public String getFailedReason()
  {
    return failedReason_;
  }
}
