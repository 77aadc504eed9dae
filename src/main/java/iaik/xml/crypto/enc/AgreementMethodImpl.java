/*
 * Implements xenc:AgreementMethod, which derives a symmetric key from a Diffie-Hellman agreement.
 * deriveKey takes both agreement keys from the context's KeySelector, then hashes the shared
 * secret with a counter, the encryption algorithm URI, the optional nonce and the key length. The
 * truncated digest output is turned into a key by the encryption method. The nonce, the
 * DigestMethod and the originator and recipient KeyInfo children pass through the DOMStructure
 * marshal and unmarshal hooks.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.KeyAgreement;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.keyinfo.AgreementMethod;
import javax.xml.crypto.enc.spec.AgreementMethodParameterSpec;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An xenc:AgreementMethod: derives a key from the Diffie-Hellman agreement of the originator's and
 * the recipient's keys.
 */
public class AgreementMethodImpl extends DOMStructure implements AgreementMethod
{

  protected String algorithm_;

  protected byte[] kaNonce_;

  /**
   * The digest used in the key derivation; no constructor changes it, and only an unmarshalled
   * element with a ds:DigestMethod replaces it.
   */
  protected String digestAlgorithm_= DigestMethod.SHA1;

  protected KeyInfoStructure originatorKeyInfo_;

  protected KeyInfoStructure recipientKeyInfo_;

  protected AgreementMethodParameterSpec params_;

  public AgreementMethodImpl(String algorithm, byte[] kaNonce, XMLStructure originatorKeyInfo, 
      XMLStructure recipientKeyInfo, AgreementMethodParameterSpec params) throws NoSuchAlgorithmException
  {
    // Only the DH constant is accepted; any other value, null included, throws.
    if (!DH.equals(algorithm)) {
      throw new NoSuchAlgorithmException("Unknown agreement algorithm " + algorithm + ".");
    }
    algorithm_= algorithm;
    // Copied here and again in getKANonce, so neither the caller nor a reader can change the
    // stored nonce.
    kaNonce_= (kaNonce == null) ? null : kaNonce.clone();
    // The KeyInfo objects are wrapped so they marshal under the OriginatorKeyInfo and
    // RecipientKeyInfo names; an argument that is not a KeyInfo throws ClassCastException.
    originatorKeyInfo_= (originatorKeyInfo == null) ? null : new KeyInfoStructure("OriginatorKeyInfo", (KeyInfo) originatorKeyInfo);
    recipientKeyInfo_= (recipientKeyInfo == null) ? null : new KeyInfoStructure("RecipientKeyInfo", (KeyInfo) recipientKeyInfo);
    params_= params;
  }

  protected AgreementMethodImpl(Node node)
  {
    super(node);
  }

  public String getLocalName()
  {
    return "AgreementMethod";
  }

  public String getNamespaceURI()
  {
    return EncryptedType.XMLNS;
  }

  public String getAlgorithm()
  {
    return algorithm_;
  }

  public byte[] getKANonce()
  {
    return (kaNonce_ == null) ? null : kaNonce_.clone();
  }

  public AlgorithmParameterSpec getParameterSpec()
  {
    return params_;
  }

  public XMLStructure getOriginatorKeyInfo()
  {
    return originatorKeyInfo_;
  }

  public XMLStructure getRecipientKeyInfo()
  {
    return recipientKeyInfo_;
  }

  /**
   * Derives the key of the encryption method: the own key is the one the KeySelector gives for the
   * KeyInfo holding this AgreementMethod, the other party's for the RecipientKeyInfo (encrypting)
   * or the OriginatorKeyInfo (decrypting).
   */
  Key deriveKey(KeyInfo holder, boolean encrypt, EncryptionMethodImpl encryptionMethod, XMLCryptoContext context) 
      throws Exception
  {
    KeySelector.Purpose purpose= encrypt ? KeySelector.Purpose.ENCRYPT : KeySelector.Purpose.DECRYPT;
    KeySelector keySelector= context.getKeySelector();
    // The own key, selected for the KeyInfo that holds this AgreementMethod, initializes the
    // agreement; the other party's key is the single and last phase.
    KeyAgreement keyAgreement= KeyAgreement.getInstance("DH");
    keyAgreement.init(keySelector.select(holder, purpose, this, context).getKey());
    keyAgreement.doPhase(keySelector.select(encrypt ? recipientKeyInfo_ : originatorKeyInfo_, purpose, this, context).getKey(), true);
    byte[] zz= keyAgreement.generateSecret();
    int keyLength= encryptionMethod.getKeyLength();
    MessageDigest digest= MessageDigest.getInstance(EncryptionMethodImpl.digestName(digestAlgorithm_));
    ByteArrayOutputStream keyMaterial= new ByteArrayOutputStream();
    // Each round hashes the secret, then a counter written as at least two lowercase hex digits (1
    // gives "01", 16 gives "10"), the algorithm URI, the nonce if any and the decimal key length;
    // digest(byte[]) also resets the digest for the next round. With SHA-1 (20 bytes) and a
    // 256-bit key, two rounds give 40 bytes and the first 32 become the key, while a 128-bit key
    // needs one round. A key length of zero runs no round and gives an empty array.
    for (int n= 1; keyMaterial.size() * 8 < keyLength; n++) {
      digest.update(zz);
      digest.update((n < 16 ? "0" : "").concat(Integer.toHexString(n)).getBytes("UTF-8"));
      digest.update(encryptionMethod.getAlgorithm().getBytes("UTF-8"));
      if (kaNonce_ != null) {
        digest.update(kaNonce_);
      }
      keyMaterial.write(digest.digest(String.valueOf(keyLength).getBytes("UTF-8")));
    }
    // Integer division keeps keyLength / 8 whole bytes of the digest output.
    byte[] key= new byte[keyLength / 8];
    System.arraycopy(keyMaterial.toByteArray(), 0, key, 0, key.length);
    return encryptionMethod.toKey(key);
  }

  /**
   * The originator comes before the recipient, and each is added only if set; marshal appends them
   * after the children that marshalAttributes writes.
   */
  protected List getChildStructures()
  {
    List children= new ArrayList();
    if (originatorKeyInfo_ != null) {
      children.add(originatorKeyInfo_);
    }
    if (recipientKeyInfo_ != null) {
      children.add(recipientKeyInfo_);
    }
    return children;
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    element.setAttributeNS(null, "Algorithm", algorithm_);
    if (kaNonce_ != null) {
      // Written with this element's prefix and namespace before the DigestMethod, so the child
      // order is KA-Nonce, DigestMethod, then the KeyInfo children.
      appendTextChild(element, "KA-Nonce", Base64.getEncoder().encodeToString(kaNonce_));
    }
    EncryptionMethodImpl.appendDigestMethod(element, context, digestAlgorithm_);
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    algorithm_= element.getAttributeNS(null, "Algorithm");
    String kaNonce= getChildText(element, EncryptedType.XMLNS, "KA-Nonce");
    // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
    kaNonce_= (kaNonce == null) ? null : Base64.getMimeDecoder().decode(kaNonce);
    // Takes the first ds:DigestMethod at any depth below the element, not only among its direct
    // children; without one the SHA-1 default stays.
    Element digestMethod= (Element) element.getElementsByTagNameNS(XMLSignature.XMLNS, "DigestMethod").item(0);
    if (digestMethod != null) {
      digestAlgorithm_= digestMethod.getAttributeNS(null, "Algorithm");
    }
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    // Every child whose local name is not OriginatorKeyInfo is stored as the recipient's, and a
    // later child replaces an earlier one.
    if ("OriginatorKeyInfo".equals(child.getLocalName())) {
      originatorKeyInfo_= (KeyInfoStructure) child;
    }
    else {
      recipientKeyInfo_= (KeyInfoStructure) child;
    }
  }

}
