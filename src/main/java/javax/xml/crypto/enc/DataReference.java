package javax.xml.crypto.enc;

/**
 * A reference to an EncryptedData encrypted with a key.
 */
public interface DataReference extends ReferenceType
{

}
