// Stands in for an outside library (PKI module).
package iaik.pki.store.revocation;

public interface OCSPRevocationSource extends RevocationSource
{
  public Object getOCSPResponse();
}
