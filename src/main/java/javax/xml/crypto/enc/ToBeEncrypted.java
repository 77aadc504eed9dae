package javax.xml.crypto.enc;

/**
 * The data to be encrypted with its optional type, MIME type and encoding descriptors.
 */
public interface ToBeEncrypted
{

  /**
   * Each may be null; set values come back as EncryptedData attributes.
   */
  String getType();

  String getMimeType();

  String getEncoding();

}
