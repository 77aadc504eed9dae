// Stands in for an outside library (utilities).
package iaik.utils;

import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Certificate utilities.
 */
public class Util
{
  /**
   * Returns the certificates linked issuer to subject, starting from the end entity (the one
   * that issued none of the others); reversed when rootFirst.
   */
  public static X509Certificate[] arrangeCertificateChain(X509Certificate[] certificates,
      boolean rootFirst)
  {
    List chain = new ArrayList();
    X509Certificate next = null;
    for (int i = 0; i < certificates.length && next == null; i++) {
      next = certificates[i];
      for (int j = 0; j < certificates.length; j++) {
        if (i != j && issued(certificates[i], certificates[j]))
          next = null;
      }
    }
    while (next != null && !chain.contains(next)) {
      chain.add(next);
      X509Certificate subject = next;
      next = null;
      for (int i = 0; i < certificates.length; i++) {
        if (issued(certificates[i], subject))
          next = certificates[i];
      }
    }
    if (rootFirst)
      Collections.reverse(chain);
    return (X509Certificate[])chain.toArray(new X509Certificate[chain.size()]);
  }

  private static boolean issued(X509Certificate issuer, X509Certificate subject)
  {
    X500Principal name = subject.getJDKCertificate().getIssuerX500Principal();
    return name.equals(issuer.getJDKCertificate().getSubjectX500Principal());
  }
}
