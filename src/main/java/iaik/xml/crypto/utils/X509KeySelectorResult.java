package iaik.xml.crypto.utils;

import java.security.Key;
import java.util.List;

import javax.xml.crypto.KeySelectorResult;

/**
 * A key selector result that also carries the certificates (iaik.x509.X509Certificate) and CRLs
 * (iaik.x509.X509CRL) found with the key.
 */
public class X509KeySelectorResult implements KeySelectorResult
{
  protected Key key_;

  protected List certificates_;

  protected List crls_;

  public X509KeySelectorResult(Key key, List certificates, List crls)
  {
    // Nothing is checked or copied; any argument may be null, and later changes to the lists show
    // through the getters.
    this.key_ = key;
    this.certificates_ = certificates;
    this.crls_ = crls;
  }

  public Key getKey()
  {
    return this.key_;
  }

  public List getCertificates()
  {
    return this.certificates_;
  }

  public List getCRLs()
  {
    return this.crls_;
  }
}
