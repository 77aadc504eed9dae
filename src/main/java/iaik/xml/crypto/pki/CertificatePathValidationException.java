package iaik.xml.crypto.pki;

/**
 * Thrown when a certificate path cannot be validated at all.
 */
public class CertificatePathValidationException extends Exception
{
  /**
   * Fixed serial form version; change it only when the serialized fields of this exception change.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Keeps the underlying failure as the cause, so its stack trace is not lost.
   */
  public CertificatePathValidationException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
