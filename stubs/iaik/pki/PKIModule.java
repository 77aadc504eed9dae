// Stands in for an outside library (PKI module).
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.store.revocation.MemoryCRLRevocationSource;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertPathValidatorException.BasicReason;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXReason;
import java.security.cert.TrustAnchor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

/**
 * Builds a path from a certificate to a trusted one and validates it with the JDK's PKIX.
 */
public class PKIModule
{
  protected PKIConfiguration configuration_;

  protected PKIProfile profile_;

  PKIModule(PKIConfiguration configuration, PKIProfile profile)
  {
    configuration_ = configuration;
    profile_ = profile;
  }

  public PKIResult validateCertificate(Date date, X509Certificate certificate,
      X509Certificate[] chain, X509CRL[] crls, TransactionId tid) throws PKIException
  {
    return validateCertificate(date, certificate, chain, crls, null, false, null, tid);
  }

  /**
   * Validates the certificate at the date, building its path through the given and the
   * configured certificates and CRLs; the fifth to seventh arguments are unused.
   */
  public PKIResult validateCertificate(Date date, X509Certificate certificate,
      X509Certificate[] chain, X509CRL[] crls, Object ocspSource, boolean ocspFirst,
      Object extra, TransactionId tid) throws PKIException
  {
    List trusted = profile_.getTrustedCertificates();
    List pool = new ArrayList(trusted);
    if (chain != null)
      pool.addAll(Arrays.asList(chain));
    pool.addAll(configuration_.getCertificates());
    List crlList = new ArrayList(configuration_.getCRLs());
    if (crls != null)
      crlList.addAll(0, Arrays.asList(crls));

    boolean[] keyUsage = certificate.getJDKCertificate().getKeyUsage();
    boolean keyUsageValid = keyUsage == null || keyUsage[0] || keyUsage[1];

    List path = new ArrayList();
    List jdkPath = new ArrayList();
    X509Certificate cert = certificate;
    while (!trusted.contains(cert)) {
      if (cert == null || path.contains(cert))
        return new PKIResult(false, keyUsageValid, new ConstructionResult(0),
            new ValidationResultInvalid(0, "CHAINING"));
      path.add(cert);
      jdkPath.add(cert.getJDKCertificate());
      cert = (X509Certificate)find(pool, issuer(cert), false);
    }
    List jdkCrls = new ArrayList();
    for (int i = 0; i < crlList.size(); i++)
      jdkCrls.add(((X509CRL)crlList.get(i)).getJDKCRL());

    ConstructionResult constructed = new ConstructionResult(1);
    try {
      PKIXParameters params = new PKIXParameters(
          Collections.singleton(new TrustAnchor(cert.getJDKCertificate(), null)));
      params.setDate(date);
      params.setRevocationEnabled(profile_.isRevocationChecking());
      params.addCertStore(
          CertStore.getInstance("Collection", new CollectionCertStoreParameters(jdkCrls)));
      CertPathValidator.getInstance("PKIX").validate(
          CertificateFactory.getInstance("X.509").generateCertPath(jdkPath), params);
    } catch (CertPathValidatorException e) {
      return new PKIResult(false, keyUsageValid, constructed,
          new ValidationResultInvalid(e.getIndex(), reason(e.getReason())));
    } catch (GeneralSecurityException e) {
      throw new PKIException(e.getMessage(), e);
    }

    List infos = new ArrayList();
    for (int i = 0; profile_.isRevocationChecking() && i < path.size(); i++) {
      X509Certificate subject = (X509Certificate)path.get(i);
      X509CRL crl = (X509CRL)find(crlList, issuer(subject), true);
      infos.add(new RevocationInfo(subject, crl == null
          ? new ArrayList() : Collections.singletonList(new MemoryCRLRevocationSource(crl))));
    }
    path.add(cert);
    return new PKIResult(true, keyUsageValid, constructed, new ValidationResult(path, infos));
  }

  private static X500Principal issuer(X509Certificate certificate)
  {
    return certificate.getJDKCertificate().getIssuerX500Principal();
  }

  /**
   * Returns the first certificate with the subject, or CRL with the issuer, of that name.
   */
  private static Object find(List list, X500Principal name, boolean crls)
  {
    for (int i = 0; i < list.size(); i++) {
      Object o = list.get(i);
      if (name.equals(crls ? ((X509CRL)o).getJDKCRL().getIssuerX500Principal()
          : ((X509Certificate)o).getJDKCertificate().getSubjectX500Principal()))
        return o;
    }
    return null;
  }

  private static String reason(CertPathValidatorException.Reason reason)
  {
    if (reason == BasicReason.EXPIRED)
      return "CERTIFICATE EXPIRED";
    if (reason == BasicReason.NOT_YET_VALID)
      return "CERTIFICATE NOT YET VALID";
    if (reason == BasicReason.REVOKED || reason == BasicReason.UNDETERMINED_REVOCATION_STATUS)
      return "REVOCATION";
    if (reason instanceof PKIXReason && reason != PKIXReason.NO_TRUST_ANCHOR
        && reason != PKIXReason.NAME_CHAINING)
      return "EXTENSIONS";
    return "CHAINING";
  }
}
