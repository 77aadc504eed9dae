package iaik.xml.crypto.pki;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This interface provides the result of a certificate path validation
 *
 */
public interface CertificatePathValidationResult
{

  /**
   * Reason codes for a failed validation; getFailedReason returns one of these strings or null
   * when validation did not fail.
   */
  public static final String CHAINING_FAILED = "CHAINING";

  public static final String CERTIFICATE_EXPIRED = "CERTIFICATE EXPIRED";

  public static final String CERTIFICATE_NOT_YET_VALID = "CERTIFICATE NOT YET VALID";

  public static final String REVOCATION_FAILED = "REVOCATION";

  public static final String EXTENSION_PROCESSING_FAILED = "EXTENSIONS";

  /**
   * Every reason code above, handy for membership checks; the set is a plain mutable HashSet, so
   * callers must not modify it.
   */
  public static final Set ALL = new HashSet( Arrays.asList( new String[] { CHAINING_FAILED,
      CERTIFICATE_EXPIRED, CERTIFICATE_NOT_YET_VALID, EXTENSION_PROCESSING_FAILED,
      REVOCATION_FAILED } ) );

  /**
   *
   * @return true if a certificate could be retrieved for validation
   */
  public boolean couldRetrieveCertificate();

  /**
   *
   * @return true if the key usage of the certificate is valid
   */
  public boolean isKeyUsageValid();

  /**
   *
   * @return true if the certificate is valid
   */
  public boolean isCertificateValid();

  /**
   *
   * @return the number of chains that could be built
   */
  public int getChainsCount();

  /**
   *
   * @return the revocation data gathered during validation
   */
  public List getRevocationDataList();

  /**
   *
   * @return the complete certificate chain if the certificate validation was successful
   */
  public List getCertificateChain();

  /**
   *
   * @return the index of the certificate in the chain, where the cerificate validation failed
   */
  public int getFailIndex();

  /**
   *
   * @return the type of reason why the certificate could not be validated
   */
  public String getFailedReason();

}
