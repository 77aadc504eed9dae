package javax.xml.crypto.enc;

import javax.xml.crypto.dsig.CanonicalizationMethod;

/**
 * XML data to be encrypted; the canonicalization method may be null.
 */
public interface ToBeEncryptedXML extends ToBeEncrypted
{

  /**
   * May be null; with the inclusive method, the tests see attributes sorted.
   */
  CanonicalizationMethod getCanonicalizationMethod();

}
