/*
 * Extends an encrypted type with a reference list and a recipient.
 */
package javax.xml.crypto.enc.keyinfo;

import java.util.List;

import javax.xml.crypto.enc.EncryptedType;

/**
 * An xenc:EncryptedKey.
 */
public interface EncryptedKey extends EncryptedType
{

  List getReferenceList();

  String getRecipient();

}
