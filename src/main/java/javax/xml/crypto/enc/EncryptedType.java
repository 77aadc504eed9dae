/*
 * Declares the common shape of an encrypted XML structure. encrypt works from an encrypt context,
 * and decrypt reads a decrypt context and hands back the plaintext as a stream. The getters expose
 * the cipher data, method, key info, properties, id, type descriptors and the ToBeEncrypted
 * source.
 */
package javax.xml.crypto.enc;

import java.io.InputStream;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

public interface EncryptedType extends XMLStructure
{

  /**
   * CONTENT and ELEMENT are both the XMLNS string with a fragment appended, so all three constants
   * share one namespace prefix.
   */
  public final static String CONTENT= "http://www.w3.org/2001/04/xmlenc#Content";
  
  public final static String ELEMENT= "http://www.w3.org/2001/04/xmlenc#Element";
  
  public final static String XMLNS= "http://www.w3.org/2001/04/xmlenc#";
  
  InputStream decrypt(XMLDecryptContext xmlDecryptContext) throws XMLEncryptionException;
  
  void encrypt(XMLEncryptContext xmlEncryptContext) throws XMLEncryptionException, MarshalException;
  
  CipherData getCipherData();
  
  InputStream getCipherText() throws IllegalStateException;
  
  String getEncoding();
  
  EncryptionMethod getEncryptionMethod();
  
  EncryptionProperties getEncryptionProperties();
  
  String getId();
  
  String getMimeType();
  
  String getType();
  
  KeyInfo getKeyInfo();
  
  ToBeEncrypted getToBeEncrypted();
  
}
