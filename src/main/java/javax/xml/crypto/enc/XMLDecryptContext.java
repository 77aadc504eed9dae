/*
 * Marker context that adds nothing to XMLCryptoContext; decrypt and unmarshalEncryptedType take
 * it.
 */
package javax.xml.crypto.enc;

import javax.xml.crypto.XMLCryptoContext;

public interface XMLDecryptContext extends XMLCryptoContext
{

}
