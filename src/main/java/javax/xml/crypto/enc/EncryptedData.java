package javax.xml.crypto.enc;

/**
 * An xenc:EncryptedData.
 */
public interface EncryptedData extends EncryptedType
{

}
