package javax.xml.crypto.enc;

import java.security.Key;

/**
 * Carries a key to be encrypted plus optional type, MIME type and encoding descriptors; only the
 * key is required.
 */
public class ToBeEncryptedKey implements ToBeEncrypted
{

  //============================ attributes ===================================

  private String encoding;
  
  private String mimeType;
  
  private String type;
  
  private Key key;
  
  //============================ contructors ================================== 

  public ToBeEncryptedKey(Key key)
  {
    super();
    // A null key fails at construction; with this constructor the other descriptors stay null.
    if (key == null) {
      throw new NullPointerException("Argument 'key' must not be null.");
    }
    this.key= key;
  }
  
  /**
   * type, mimeType and encoding may be null; only key is checked.
   */
  public ToBeEncryptedKey(Key key, String type, String mimeType, String encoding)
  {
    super();
    if (key == null) {
      throw new NullPointerException("Argument 'key' must not be null.");
    }
    // The key is stored as given, not copied.
    this.key= key;
    this.type= type;
    this.mimeType= mimeType;
    this.encoding= encoding;
  }
  
  //============================ methods ======================================
  
  /**
   * Returns the key 
   * 
   * @return Returns the key .
   */
  public Key getKey()
  {
    return key;
  }

  /**
   * Returns the encoding
   * 
   * @return Returns the encoding.
   */
  public String getEncoding()
  {
    return encoding;
  }

  /**
   * Returns the MIME type descriptor of the ToBeEncrypted data.
   * 
   * @return Returns the MIME type descriptor.
   */
  public String getMimeType()
  {
    return mimeType;
  }

  /**
   * Returns the type descriptor of the ToBeEncrypted data.
   * 
   * @return Returns the type descriptor.
   */
  public String getType()
  {
    return type;
  }

}
