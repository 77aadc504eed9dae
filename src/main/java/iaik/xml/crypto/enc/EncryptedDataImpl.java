/*
 * Represents xenc:EncryptedData; encryption, decryption and marshalling come from
 * EncryptedTypeImpl, and only the element name is set here.
 */
package iaik.xml.crypto.enc;

import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.enc.CipherReference;
import javax.xml.crypto.enc.EncryptedData;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.EncryptionProperties;
import javax.xml.crypto.enc.ToBeEncrypted;

import org.w3c.dom.Node;

/**
 * An xenc:EncryptedData.
 */
public class EncryptedDataImpl extends EncryptedTypeImpl implements EncryptedData
{

  /**
   * The arguments go unchanged to EncryptedTypeImpl, which rejects a null toBeEncrypted or
   * encryptionMethod.
   */
  public EncryptedDataImpl(ToBeEncrypted toBeEncrypted, EncryptionMethod encryptionMethod, KeyInfo keyInfo, 
      EncryptionProperties encryptionProperties, String id, CipherReference cipherReference)
  {
    super(toBeEncrypted, encryptionMethod, keyInfo, encryptionProperties, id, cipherReference);
  }

  protected EncryptedDataImpl(Node node)
  {
    super(node);
  }

  public String getLocalName()
  {
    return "EncryptedData";
  }

}
