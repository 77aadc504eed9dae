/*
 * Wraps a caller's input stream as data to be encrypted, with optional type, MIME type and
 * encoding descriptors. It holds only that state and returns each value unchanged through its
 * getters.
 */
package javax.xml.crypto.enc;

import java.io.InputStream;

public class ToBeEncryptedOctetStream implements ToBeEncrypted
{

  //============================ attributes ===================================

  private String encoding;
  
  private String mimeType;
  
  private String type;
  
  private InputStream inputStream;
  
  //============================ contructors ================================== 

  public ToBeEncryptedOctetStream(InputStream inputStream)
  {
    super();
    // The stream is the one required value, so a null fails here at construction rather than later
    // when the data is read.
    if (inputStream == null) {
      throw new NullPointerException("Argument 'inputStream' must not be null.");
    }
    this.inputStream= inputStream;
  }
  
  /**
   * Only the stream is checked; type, mimeType and encoding may each be null and are then returned
   * as null.
   */
  public ToBeEncryptedOctetStream(InputStream inputStream, String type, String mimeType, String encoding)
  {
    super();
    if (inputStream == null) {
      throw new NullPointerException("Argument 'inputStream' must not be null.");
    }
    this.inputStream= inputStream;
    this.type= type;
    this.mimeType= mimeType;
    this.encoding= encoding;
  }
  
  //============================ methods ======================================
  
  /**
   * Returns the input stream of the data to be encrypted. 
   * 
   * @return Returns the input stream of the data to be encrypted. .
   */
  public InputStream getInputStream()
  {
    // Returns the very stream object passed in, so reading it here also advances the caller's
    // stream.
    return inputStream;
  }

  /**
   * @see javax.xml.crypto.enc.ToBeEncrypted#getEncoding()
   */
  public String getEncoding()
  {
    return encoding;
  }

  /**
   * @see javax.xml.crypto.enc.ToBeEncrypted#getMimeType()
   */
  public String getMimeType()
  {
    return mimeType;
  }

  /**
   * @see javax.xml.crypto.enc.ToBeEncrypted#getType()
   */
  public String getType()
  {
    return type;
  }

}
