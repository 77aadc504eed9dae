package iaik.xml.crypto.pki;

import iaik.x509.X509Certificate;

import java.util.Date;

import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.dsig.XMLSignature;

/**
 * This inferface provides certificate path validation methods
 *
 */
public interface CertificatePathValidator
{
  /**
   *
   * @param certificate a certificate
   * @param validationDate a date at which validation should take place
   * @return a validation result
   * @throws CertificatePathValidationException if an error occurs
   */
  public CertificatePathValidationResult validateCertificate( X509Certificate certificate,
      Date validationDate ) throws CertificatePathValidationException;

  /**
   *
   * @param keySelectorResult a key selector result providing the key and certificates
   * @param validationDate a date at which validation should take place
   * @return a validation result
   * @throws CertificatePathValidationException if an error occurs
   */
  public CertificatePathValidationResult validateCertificate(
      KeySelectorResult keySelectorResult,
      Date validationDate ) throws CertificatePathValidationException;

  /**
   *
   * @param xmlSignature a xml signature containing key info stuff
   * @param validationDate a date at which validation should take place
   * @return a validation result
   * @throws CertificatePathValidationException if an error occurs
   */
  public CertificatePathValidationResult validateCertificate( XMLSignature xmlSignature,
      Date validationDate ) throws CertificatePathValidationException;
}
