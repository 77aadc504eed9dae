/*
 * Validates X.509 certificates through the IAIK PKI module, using a fixed PKIProfile and
 * transaction id. One constructor configures the shared PKIFactory; the other requires that it was
 * configured earlier. Each validation call obtains a PKIModule for the profile and wraps its
 * PKIResult in a CertificatePathValidationResultImpl. The XMLSignature variant delegates to the
 * KeySelectorResult variant. That variant extracts the end-entity certificate, an optional chain
 * and optional CRLs, and returns an empty result (no certificate retrieved) when no usable key or
 * certificate is found. A PKIException is rethrown as CertificatePathValidationException.
 */
package iaik.xml.crypto.pki.impl;

import iaik.logging.Log;
import iaik.logging.LogFactory;
import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIException;
import iaik.pki.PKIFactory;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.pki.CertificatePathValidationException;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.CertificatePathValidator;
import iaik.xml.crypto.utils.X509KeySelectorResult;

import java.security.Key;
import java.security.PublicKey;
import java.util.Date;
import java.util.List;

import javax.crypto.SecretKey;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.dsig.XMLSignature;

/**
 * This implementation of the CertificatePathValidator interface uses the IAIK PKI module
 *
 */
public class CertificatePathValidatorImpl implements CertificatePathValidator
{
  /**
   * Profile passed to PKIFactory for every module lookup; never null after construction.
   */
  protected PKIProfile pkiProfile_;

  /**
   * Passed to the PKI module and to log calls; may be null, since neither constructor checks it.
   */
  protected TransactionId tid_;

  protected static Log log_ = LogFactory.getLog( "pki" );

  public CertificatePathValidatorImpl( PKIConfiguration pkiConfiguration, PKIProfile pkiProfile,
      TransactionId tid) throws CertificatePathValidationException
  {
    if( pkiConfiguration == null )
      throw new NullPointerException( "Argument \"pkiConfiguration\" must not be null.");
    if( pkiProfile == null )
      throw new NullPointerException( "Argument \"pkiProfile\" must not be null.");

    this.pkiProfile_ = pkiProfile;
    this.tid_ = tid;
    try {
      // Configures the factory instance returned by getInstance(), so the configuration is not
      // held by this object; a configuration failure aborts construction.
      PKIFactory.getInstance().configure( pkiConfiguration, tid );
    } catch( PKIException pkie ) {
      throw new CertificatePathValidationException( "Could not configure IAIK PKI module.", pkie);
    }
  }

  public CertificatePathValidatorImpl(PKIProfile pkiProfile, TransactionId tid)
      throws CertificatePathValidationException
  {
    if (pkiProfile == null)
      throw new NullPointerException("Argument \"pkiProfile\" must not be null.");
    // Reuses an earlier factory configuration and refuses to build a validator against an
    // unconfigured factory.
    if (! PKIFactory.getInstance().isAlreadyConfigured()) {
      throw new CertificatePathValidationException("PKIFactory is not configured.", null);
    }
    this.pkiProfile_ = pkiProfile;
    this.tid_ = tid;
  }

  /**
   * A fresh module lookup happens on each validation call; the module is not cached in a field.
   */
  protected PKIModule getPKIModule( PKIProfile profile ) throws CertificatePathValidationException
  {
    PKIModule pkiModule = null;
    try {
      pkiModule = PKIFactory.getInstance().getPKIModule( profile );
    } catch( PKIException pkie ) {
      throw new CertificatePathValidationException(
          "Could not create an IAIK PKI module for the given profile.", pkie );
    }

    return pkiModule;

  }

  /**
   * All three validate methods are synchronized on this instance, so concurrent calls on one
   * validator run one at a time.
   */
  public synchronized CertificatePathValidationResult validateCertificate(
      X509Certificate certificate ,
      Date validationDate )
      throws CertificatePathValidationException
  {
    if( certificate == null )
      throw new NullPointerException( "Argument \"certificate\" must not be null." );
    if( validationDate == null )
      throw new NullPointerException( "Argument \"validationDate\" must not be null." );

    PKIModule pkiModule = getPKIModule( pkiProfile_ );
    PKIResult pkiResult;

    try {
      // No chain and no CRLs are supplied, so chain building and revocation data are left to the
      // module.
      pkiResult = pkiModule.validateCertificate( validationDate, certificate, null, null, tid_ );
      return new CertificatePathValidationResultImpl( pkiResult );
    } catch( PKIException pkie ) {
      throw new CertificatePathValidationException(
          "Could not validate certificate: "+pkie.getMessage(), pkie );
    }
  }

  public synchronized CertificatePathValidationResult validateCertificate(
      KeySelectorResult keySelectorResult ,
      Date validationDate ) throws CertificatePathValidationException
  {
    if( keySelectorResult == null )
      throw new NullPointerException( "Argument \"keySelectorResult\" must not be null." );
    if( validationDate == null )
      throw new NullPointerException( "Argument \"validationDate\" must not be null." );

    Key key = keySelectorResult.getKey();

    if( key == null ) {
      log_.info( tid_, "KeySelctorResult does not provide a public key.", null );
      return new CertificatePathValidationResultImpl();
    }

    // Both public and secret keys pass this check; a secret key still leads to validation only if
    // the result is an X509KeySelectorResult that carries certificates.
    if( !( key instanceof PublicKey ) && !( key instanceof SecretKey ) ) {
      log_.info( tid_, "Key provided by KeySelctorResult is neither a public nor a secret key.", null );
      return new CertificatePathValidationResultImpl();
    }

    if( keySelectorResult instanceof X509KeySelectorResult ) {
      X509KeySelectorResult x509KeySelectorResult = (X509KeySelectorResult)keySelectorResult;

      X509Certificate certificate = null;

      X509Certificate[] certificateChain = null;
      X509CRL[] crls = null;

      List certificates = x509KeySelectorResult.getCertificates();
      List xcrls = x509KeySelectorResult.getCRLs();

      // An empty CRL list is treated like a missing one: crls stays null and the module receives
      // no CRLs.
      if( xcrls != null && !xcrls.isEmpty() ) {
        crls = (X509CRL[])xcrls.toArray( new X509CRL[xcrls.size()] );
      }

      if( certificates != null && certificates.size() > 0 ) {
        // With a single certificate no chain is passed (certificateChain stays null). With, for
        // example, three certificates, all three are arranged and passed as the chain, and its
        // first entry is validated.
        if( certificates.size() == 1 ) {
          certificate = (X509Certificate)certificates.get( 0 );
        } else {
          // order the certificates so that the end entity certificate comes first
          X509Certificate[] certificateArray = (X509Certificate[])certificates.toArray( new X509Certificate[certificates.size()] );
          certificateChain = Util.arrangeCertificateChain( certificateArray, false );
          certificate = certificateChain[0];
        }
        PKIModule pkiModule = getPKIModule( pkiProfile_ );
        PKIResult pkiResult;

        try {
          pkiResult = pkiModule.validateCertificate( validationDate, certificate, certificateChain, crls, null, false, null, tid_ );
          return new CertificatePathValidationResultImpl( pkiResult );
        } catch( PKIException pkie ) {
          throw new CertificatePathValidationException(
              "Could not validate certificate: "+pkie.getMessage(), pkie );
        }
      }
    }
    // Reached when the key selector result is not an X509KeySelectorResult or carries no
    // certificates.
    return new CertificatePathValidationResultImpl();
  }

  public synchronized CertificatePathValidationResult validateCertificate(
      XMLSignature xmlSignature ,
      Date validationDate ) throws CertificatePathValidationException
  {
    if( xmlSignature == null )
      throw new NullPointerException( "Argument \"xmlSignature\" must not be null." );
    if( validationDate == null )
      throw new NullPointerException( "Argument \"validationDate\" must not be null." );

    KeySelectorResult keySelectorResult = xmlSignature.getKeySelectorResult();

    if( keySelectorResult == null ) {
      log_.info( tid_, "XMLSignature does not provide a key slector result.", null );
      return new CertificatePathValidationResultImpl();
    }
    // All validation input comes from the key selector result; the signature itself is not
    // examined further.
    return validateCertificate( keySelectorResult , validationDate );
  }
}
