package javax.xml.crypto.enc;

/**
 * A reference to an EncryptedKey encrypted with a key.
 */
public interface KeyReference extends ReferenceType
{

}
