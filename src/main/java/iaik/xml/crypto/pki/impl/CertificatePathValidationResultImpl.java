/*
 * Converts a PKI module result into the CertificatePathValidationResult view. The PKIResult
 * constructor copies the validity flags, the count of built chains, and either the validated chain
 * or the failure index and reason. It also wraps each revocation info in a RevocationDataImpl. The
 * no-argument constructor gives a result reporting that no certificate could be retrieved. The
 * getters return the copied fields, and toString renders them as a framed text block.
 */
package iaik.xml.crypto.pki.impl;

import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.pki.CertificatePathValidationResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CertificatePathValidationResultImpl implements CertificatePathValidationResult
{
  /**
   * Read per instance so toString breaks lines with the platform's separator.
   */
  protected final String LINE_SEPARATOR = XSecProvider.getSysProperty( "line.separator" );

  protected final String LINE = "--------------------------------------------------------------------------------";

  protected PKIResult pkiResult_;

  protected boolean couldRetrieveCertificate_;

  protected List certificateChain_;

  protected int chainsCount_;

  protected int failIndex_;

  protected String failedReason_;

  protected List revocationDataList_;

  protected boolean isCertificateValid_;

  protected boolean isKeyUsageValid_;

  /**
   * Creates and initializes a CertificatePathValidationResultImpl
   */
  public CertificatePathValidationResultImpl()
  {
    this.couldRetrieveCertificate_ = false;
    this.pkiResult_ = null;
    // -1 means no failure index applies; the other constructor keeps this default when validation
    // succeeds or no validation result exists.
    this.failIndex_ = -1;
    this.chainsCount_ = 0;
    this.certificateChain_ = null;
    this.revocationDataList_ = null;
    this.failedReason_ = null;
    this.isCertificateValid_ = false;
    this.isKeyUsageValid_ = false;
  }

  /**
   * Creates and initializes a CertificatePathValidationResultImpl
   * @param pkiResult a PKIResult
   */
  public CertificatePathValidationResultImpl( PKIResult pkiResult )
  {
    // A certificate was available on this path, so the flag is set unconditionally; pkiResult must
    // not be null, since its methods are called at once.
    this.couldRetrieveCertificate_ = true;
    this.pkiResult_ = pkiResult;
    this.isCertificateValid_ = pkiResult.isCertificateValid();
    this.isKeyUsageValid_ = pkiResult.isKeyUsageValid();
    this.failIndex_ = -1;
    this.chainsCount_ = 0;
    // Without a construction result the chain count stays 0, which toString reads as no chain
    // built.
    if( pkiResult.getConstructionResult() != null )
      this.chainsCount_ = pkiResult.getConstructionResult().getChainsCount();

    ValidationResult validationResult = pkiResult.getValidationResult();

    if( validationResult != null ) {

      // A valid certificate yields the chain; otherwise the result is cast to
      // ValidationResultInvalid, which requires the PKI result to supply that type whenever the
      // certificate is invalid. Only one of certificateChain_ and the fail fields is filled.
      if( isCertificateValid_ ) {
        this.certificateChain_ = validationResult.getCertificateChain();
      } else {
        ValidationResultInvalid vrinv = (ValidationResultInvalid)validationResult;

        this.failIndex_ = vrinv.getIndex();

        this.failedReason_ = vrinv.getFailedReason();
      }

      // Each RevocationInfo becomes one RevocationDataImpl, in list order; with no validation
      // result the list stays null rather than empty.
      List rlist = validationResult.getRevocationInfoList();
      RevocationInfo rinfo;

      this.revocationDataList_ = new ArrayList( rlist.size() );
      for( Iterator i=rlist.iterator(); i.hasNext(); ) {
        rinfo = (RevocationInfo)i.next();
        this.revocationDataList_.add( new RevocationDataImpl( rinfo ) );
      }
    }
  }

  public boolean couldRetrieveCertificate()
  {
    return this.couldRetrieveCertificate_;
  }

  public List getCertificateChain()
  {
    return this.certificateChain_;
  }

  public int getChainsCount()
  {
    return this.chainsCount_;
  }

  public int getFailIndex()
  {
    return this.failIndex_;
  }

  public String getFailedReason()
  {
    return this.failedReason_;
  }

  public List getRevocationDataList()
  {
    // Callers get a read-only view, so they cannot add or remove entries; null passes through
    // unchanged.
    return this.revocationDataList_ == null
          ? null
          : Collections.unmodifiableList( this.revocationDataList_ );
  }

  public boolean isCertificateValid()
  {
    return this.isCertificateValid_;
  }

  public boolean isKeyUsageValid()
  {
    return this.isKeyUsageValid_;
  }

  /**
   * Null for results built by the no-argument constructor.
   */
  public PKIResult getPkiResult()
  {
    return pkiResult_;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer( 256 );

    sb.append( LINE_SEPARATOR );
    sb.append( LINE );
    sb.append( LINE_SEPARATOR );
    sb.append( "Could retrieve certificate: "+couldRetrieveCertificate_ );
    // Sections nest: a retrieved certificate with 0 chains prints only the retrieval and chain
    // count lines, and fail reason and index appear only when a chain was built and the
    // certificate is invalid.
    if( couldRetrieveCertificate_ ) {
      sb.append( LINE_SEPARATOR );
      sb.append( LINE );
      sb.append( LINE_SEPARATOR );

      sb.append( "Number of chains built: "+ chainsCount_ );
      if( chainsCount_ > 0 ) {
        sb.append( LINE_SEPARATOR );
        sb.append( LINE );
        sb.append( LINE_SEPARATOR );

        sb.append( "Certificate valid: " + isCertificateValid_ );

        sb.append( LINE_SEPARATOR );
        sb.append( LINE );
        sb.append( LINE_SEPARATOR );

        sb.append( "KeyUsage valid: " + isKeyUsageValid_ );

        if( !isCertificateValid_ ) {
          sb.append( LINE_SEPARATOR );
          sb.append( LINE );
          sb.append( LINE_SEPARATOR );

          sb.append( "Fail reason: "+ failedReason_ );

          sb.append( LINE_SEPARATOR );
          sb.append( LINE );
          sb.append( LINE_SEPARATOR );

          sb.append( "Fail index: "+ failIndex_);

        }
      }
    }

    sb.append( LINE_SEPARATOR );
    sb.append( LINE );
    sb.append( LINE_SEPARATOR );

    return sb.toString();
  }
}
