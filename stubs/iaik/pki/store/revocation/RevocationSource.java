// Stands in for an outside library (PKI module).
package iaik.pki.store.revocation;

public interface RevocationSource
{
}
