/*
 * Turns one RevocationInfo into its certificate plus the revocation objects behind its sources:
 * CRLs from in-memory CRL sources and OCSP responses from OCSP sources.
 */
package iaik.xml.crypto.pki.impl;

import iaik.pki.store.revocation.MemoryCRLRevocationSource;
import iaik.pki.store.revocation.OCSPRevocationSource;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.pki.RevocationData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class RevocationDataImpl implements RevocationData
{
  protected X509Certificate certificate_;

  protected List revocationData_;

  public RevocationDataImpl( RevocationInfo revocationInfo )
  {
    this.certificate_ = revocationInfo.getCertificate();

    Collection revocationSources = revocationInfo.getRevocationSources();
    this.revocationData_ = new ArrayList( revocationSources.size() );
    RevocationSource revocationSource;
    // Sources of any other type are skipped, so the list can be shorter than the source
    // collection; it mixes CRL and OCSP response objects in source order.
    for( Iterator i=revocationSources.iterator(); i.hasNext(); ) {
      revocationSource = (RevocationSource)i.next();
      if( revocationSource instanceof MemoryCRLRevocationSource ) {
        revocationData_.add( ((MemoryCRLRevocationSource)revocationSource).getCRL() );
      } else if( revocationSource instanceof OCSPRevocationSource ) {
        revocationData_.add( ((OCSPRevocationSource)revocationSource).getOCSPResponse() );
      }
    }
  }

  public X509Certificate getCertificate()
  {
    return this.certificate_;
  }

  public List getRevocationData()
  {
    // Returns the internal list itself, unlike the read-only view given by the result class.
    return this.revocationData_;
  }
}
