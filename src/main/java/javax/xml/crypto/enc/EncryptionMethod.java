/*
 * Names the algorithms an encrypted type may use: CBC block ciphers, RSA key transport and AES key
 * wrap. Each identifier is built by appending a suffix to EncryptedType.XMLNS. The interface also
 * gives an optional key size.
 */
package javax.xml.crypto.enc;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.XMLStructure;

/**
 * The algorithm of an EncryptedType, with its optional key size.
 */
public interface EncryptionMethod extends AlgorithmMethod, XMLStructure
{

  public static final String AES128_CBC = EncryptedType.XMLNS + "aes128-cbc";

  public static final String AES192_CBC = EncryptedType.XMLNS + "aes192-cbc";

  public static final String AES256_CBC = EncryptedType.XMLNS + "aes256-cbc";

  public static final String TRIPLEDES_CBC = EncryptedType.XMLNS + "tripledes-cbc";

  public static final String RSA_1_5 = EncryptedType.XMLNS + "rsa-1_5";

  public static final String RSA_OAEP = EncryptedType.XMLNS + "rsa-oaep-mgf1p";

  public static final String KW_AES128 = EncryptedType.XMLNS + "kw-aes128";

  public static final String KW_AES192 = EncryptedType.XMLNS + "kw-aes192";

  public static final String KW_AES256 = EncryptedType.XMLNS + "kw-aes256";

  /**
   * Returns a boxed size so that an unspecified key size can be null.
   */
  Integer getKeySize();

}
