/*
 * Describes one XML Encryption algorithm and performs its JCE encryption or decryption. An
 * instance is either built from an algorithm URI, an optional key size and optional RSA-OAEP
 * parameters, or read back from an xenc:EncryptionMethod element. The URI is looked up in a fixed
 * table whose row supplies the JCE transformation, key algorithm and key size; that shared row is
 * kept, not a copy. crypt picks its path from the row: CBC transformations get a fresh IV
 * prepended to the output, RSA-OAEP gets an OAEPParameterSpec built from the stored parameters,
 * and the rest are initialised with the key alone. marshalAttributes and unmarshalAttributes write
 * and read the Algorithm attribute and the KeySize, OAEPparams and ds:DigestMethod children.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.spec.EncryptionMethodParameterSpec;
import javax.xml.crypto.enc.spec.RSAOAEPParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An xenc:EncryptionMethod; encrypts and decrypts with the JCE cipher of its algorithm.
 */
public class EncryptionMethodImpl extends DOMStructure implements EncryptionMethod
{

  /**
   * Algorithm URI, JCE transformation, key algorithm and key size in bits of each algorithm.
   */
  private static final String[][] ALGORITHMS= {
    { AES128_CBC, "AES/CBC/ISO10126Padding", "AES", "128" },
    { AES192_CBC, "AES/CBC/ISO10126Padding", "AES", "192" },
    { AES256_CBC, "AES/CBC/ISO10126Padding", "AES", "256" },
    { TRIPLEDES_CBC, "DESede/CBC/ISO10126Padding", "DESede", "192" },
    { RSA_1_5, "RSA/ECB/PKCS1Padding", "RSA", null },
    { RSA_OAEP, "RSA/ECB/OAEPPadding", "RSA", null },
    { KW_AES128, "AESWrap", "AES", "128" },
    { KW_AES192, "AESWrap", "AES", "192" },
    { KW_AES256, "AESWrap", "AES", "256" } };

  /**
   * One generator shared by all instances, used only to draw CBC IVs when encrypting.
   */
  private static final SecureRandom random_= new SecureRandom();

  /**
   * The table row of this algorithm: index 0 is the URI, 1 the JCE transformation, 2 the key
   * algorithm, 3 the key size in bits (null for the RSA rows).
   */
  protected String[] algorithm_;

  protected Integer keySize_;

  /**
   * Either null or an RSAOAEPParameterSpec, so marshalAttributes and crypt can cast it. The
   * constructor allows it only with RSA-OAEP, while unmarshalAttributes sets it whenever a
   * ds:DigestMethod is present.
   */
  protected EncryptionMethodParameterSpec params_;

  public EncryptionMethodImpl(String algorithm, Integer keySize, EncryptionMethodParameterSpec params) 
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
  {
    // Lookup comes first, so an unknown or null URI fails with NoSuchAlgorithmException before the
    // parameters are checked.
    algorithm_= find(algorithm);
    // Parameters are accepted only as an RSAOAEPParameterSpec together with RSA-OAEP; for example,
    // AES128_CBC with any non-null spec is rejected. The key size is stored without comparing it
    // to the table's size.
    if (params != null && !(RSA_OAEP.equals(algorithm) && params instanceof RSAOAEPParameterSpec)) {
      throw new InvalidAlgorithmParameterException("Algorithm " + algorithm + " takes no " + params.getClass().getName() + ".");
    }
    keySize_= keySize;
    params_= params;
  }

  /**
   * Leaves the fields unset here; unmarshalAttributes fills them from the element.
   */
  protected EncryptionMethodImpl(Node node)
  {
    super(node);
  }

  /**
   * Linear search of the table by exact URI match; it returns the shared row array itself.
   */
  private static String[] find(String algorithm) throws NoSuchAlgorithmException
  {
    for (int i= 0; i < ALGORITHMS.length; i++) {
      if (ALGORITHMS[i][0].equals(algorithm)) {
        return ALGORITHMS[i];
      }
    }
    throw new NoSuchAlgorithmException("Unknown encryption algorithm " + algorithm + ".");
  }

  public String getLocalName()
  {
    return "EncryptionMethod";
  }

  public String getNamespaceURI()
  {
    return EncryptedType.XMLNS;
  }

  public String getAlgorithm()
  {
    return algorithm_[0];
  }

  public AlgorithmParameterSpec getParameterSpec()
  {
    return params_;
  }

  public Integer getKeySize()
  {
    return keySize_;
  }

  /**
   * Returns the size in bits of the keys of this algorithm.
   */
  int getKeyLength()
  {
    // Only meaningful for the AES and DESede rows; the RSA rows hold null in this column, which
    // Integer.parseInt rejects with NumberFormatException.
    return Integer.parseInt(algorithm_[3]);
  }

  /**
   * Returns the key of this algorithm's key type with the given octets.
   */
  Key toKey(byte[] octets)
  {
    // The key algorithm comes from column 2, so every AES row, including the key wrap rows, gives
    // AES keys, and the triple DES row gives DESede keys.
    return new SecretKeySpec(octets, algorithm_[2]);
  }

  /**
   * Returns the JCE name of a digest method URI.
   */
  static String digestName(String uri)
  {
    // Any URI other than SHA-256 or SHA-512, including null, maps to SHA-1.
    return DigestMethod.SHA256.equals(uri) ? "SHA-256" : DigestMethod.SHA512.equals(uri) ? "SHA-512" : "SHA-1";
  }

  /**
   * Encrypts (encrypt true) or decrypts the given octets with the key; a block cipher's random IV
   * stands before the cipher text.
   */
  byte[] crypt(boolean encrypt, Key key, byte[] input) throws GeneralSecurityException
  {
    Cipher cipher= Cipher.getInstance(algorithm_[1]);
    int mode= encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
    // All AES and DESede CBC rows take this path; the AESWrap and RSA rows do not.
    if (algorithm_[1].indexOf("CBC") >= 0) {
      // The IV is one cipher block: 16 bytes for AES, 8 for DESede.
      byte[] iv= new byte[cipher.getBlockSize()];
      if (encrypt) {
        random_.nextBytes(iv);
      }
      else {
        // On decryption, the first block of input is the IV that the encrypt branch placed there.
        System.arraycopy(input, 0, iv, 0, iv.length);
      }
      cipher.init(mode, key, new IvParameterSpec(iv));
      if (!encrypt) {
        // Decrypts only the bytes after the IV.
        return cipher.doFinal(input, iv.length, input.length - iv.length);
      }
      // Worked example: 20 bytes under AES give a 16-byte IV plus 32 bytes of ISO10126-padded
      // cipher text, 48 bytes in all.
      byte[] cipherText= cipher.doFinal(input);
      byte[] output= new byte[iv.length + cipherText.length];
      System.arraycopy(iv, 0, output, 0, iv.length);
      System.arraycopy(cipherText, 0, output, iv.length, cipherText.length);
      return output;
    }
    // RSA-OAEP is recognised by its algorithm URI, not by the transformation.
    if (RSA_OAEP.equals(getAlgorithm())) {
      RSAOAEPParameterSpec spec= (RSAOAEPParameterSpec) params_;
      byte[] oaepParams= (spec == null) ? null : spec.getOAEPParams();
      // The digest comes from the spec's DigestMethod, or is SHA-1 when there is no spec. MGF1
      // always uses SHA-1. The label is the OAEPparams octets, or the empty default when there are
      // none.
      cipher.init(mode, key, new OAEPParameterSpec(digestName(spec == null ? null : spec.getDigestMethod().getAlgorithm()), 
          "MGF1", MGF1ParameterSpec.SHA1, oaepParams == null ? PSource.PSpecified.DEFAULT : new PSource.PSpecified(oaepParams)));
    }
    else {
      // RSA 1.5 and AES key wrap are initialised with the key alone.
      cipher.init(mode, key);
    }
    return cipher.doFinal(input);
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    // Children are written in the order KeySize, OAEPparams, DigestMethod.
    element.setAttributeNS(null, "Algorithm", getAlgorithm());
    if (keySize_ != null) {
      appendTextChild(element, "KeySize", keySize_.toString());
    }
    if (params_ != null) {
      // The cast holds for every spec this class stores.
      RSAOAEPParameterSpec spec= (RSAOAEPParameterSpec) params_;
      if (spec.getOAEPParams() != null) {
        appendTextChild(element, "OAEPparams", Base64.getEncoder().encodeToString(spec.getOAEPParams()));
      }
      appendDigestMethod(element, context, spec.getDigestMethod().getAlgorithm());
    }
  }

  /**
   * Appends a ds:DigestMethod of the given algorithm.
   */
  static void appendDigestMethod(Element element, DOMCryptoContext context, String algorithm)
  {
    // getNamespacePrefix gives "ds" unless the context maps the signature namespace to another
    // prefix; an empty prefix yields an unprefixed element name.
    String prefix= context.getNamespacePrefix(XMLSignature.XMLNS, "ds");
    Element digestMethod= element.getOwnerDocument().createElementNS(XMLSignature.XMLNS, 
        prefix.length() == 0 ? "DigestMethod" : prefix + ":DigestMethod");
    digestMethod.setAttributeNS(null, "Algorithm", algorithm);
    element.appendChild(digestMethod);
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    try {
      algorithm_= find(element.getAttributeNS(null, "Algorithm"));
      String keySize= getChildText(element, EncryptedType.XMLNS, "KeySize");
      keySize_= (keySize == null) ? null : Integer.valueOf(keySize.trim());
      // getElementsByTagNameNS searches all descendants, so the first ds:DigestMethod at any depth
      // is taken. Its presence alone decides whether OAEP parameters are built, whatever the
      // algorithm.
      Element digestMethod= (Element) element.getElementsByTagNameNS(XMLSignature.XMLNS, "DigestMethod").item(0);
      if (digestMethod != null) {
        String oaepParams= getChildText(element, EncryptedType.XMLNS, "OAEPparams");
        // The JDK's DOM signature factory builds the DigestMethod. An unsupported URI throws a
        // GeneralSecurityException subclass, which the catch below turns into a MarshalException.
        DigestMethod method= XMLSignatureFactory.getInstance("DOM").newDigestMethod(digestMethod.getAttributeNS(null, "Algorithm"), null);
        // The MIME decoder tolerates line breaks in the Base64 text.
        params_= (oaepParams == null) ? new RSAOAEPParameterSpec(method) 
            : new RSAOAEPParameterSpec(method, Base64.getMimeDecoder().decode(oaepParams));
      }
    }
    catch (GeneralSecurityException e) {
      throw new MarshalException(e);
    }
  }

}
