// Stands in for an outside library (PKI module).
package iaik.pki;

public class PKIException extends Exception
{
  private static final long serialVersionUID = 1L;

  public PKIException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
