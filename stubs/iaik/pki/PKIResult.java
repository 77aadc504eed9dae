// Stands in for an outside library (PKI module).
package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;

public class PKIResult
{
  protected boolean certificateValid_;

  protected boolean keyUsageValid_;

  protected ConstructionResult constructionResult_;

  protected ValidationResult validationResult_;

  PKIResult(boolean certificateValid, boolean keyUsageValid,
      ConstructionResult constructionResult, ValidationResult validationResult)
  {
    certificateValid_ = certificateValid;
    keyUsageValid_ = keyUsageValid;
    constructionResult_ = constructionResult;
    validationResult_ = validationResult;
  }

  public boolean isCertificateValid()
  {
    return certificateValid_;
  }

  public boolean isKeyUsageValid()
  {
    return keyUsageValid_;
  }

  public ConstructionResult getConstructionResult()
  {
    return constructionResult_;
  }

  public ValidationResult getValidationResult()
  {
    return validationResult_;
  }
}
