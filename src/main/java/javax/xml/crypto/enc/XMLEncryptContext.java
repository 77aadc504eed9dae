/*
 * Marker context that adds nothing to XMLCryptoContext; EncryptedType.encrypt takes it.
 */
package javax.xml.crypto.enc;

import javax.xml.crypto.XMLCryptoContext;

public interface XMLEncryptContext extends XMLCryptoContext
{

}
