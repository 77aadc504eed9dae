/*
 * Holds the cipher text of an EncryptedType, either as bytes written into a CipherValue child or
 * as a CipherReference child that is dereferenced on demand. EncryptedTypeImpl fills cipherValue_
 * during encrypt and reads the cipher text through getCipherText when it decrypts.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.enc.CipherData;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.XMLEncryptionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An xenc:CipherData: the cipher text as CipherValue, or a CipherReference to it.
 */
public class CipherDataImpl extends DOMStructure implements CipherData
{

  /**
   * Set by EncryptedTypeImpl.encrypt or by unmarshalling a CipherValue; null before either.
   */
  protected byte[] cipherValue_;

  protected CipherReferenceImpl cipherReference_;

  /**
   * Creates CipherData for marshalling: with a CipherValue where cipherReference is null.
   */
  public CipherDataImpl(CipherReferenceImpl cipherReference)
  {
    cipherReference_= cipherReference;
  }

  protected CipherDataImpl(Node node)
  {
    super(node);
  }

  public String getLocalName()
  {
    return "CipherData";
  }

  public String getNamespaceURI()
  {
    return EncryptedType.XMLNS;
  }

  /**
   * Returns the cipher text: the CipherValue, or the data the CipherReference points to.
   */
  byte[] getCipherText(XMLCryptoContext context) throws XMLEncryptionException
  {
    // Where there is a reference, the stored value is ignored and the octets are fetched and
    // transformed again on each call.
    return (cipherReference_ == null) ? cipherValue_ : cipherReference_.dereference(context);
  }

  protected List getChildStructures()
  {
    List children= new ArrayList();
    // The CipherReference is the only child structure; the CipherValue is text that
    // marshalAttributes writes.
    if (cipherReference_ != null) {
      children.add(cipherReference_);
    }
    return children;
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    if (cipherReference_ == null) {
      // encrypt stores cipherValue_ before it marshals, so the value exists when the element is
      // first written.
      appendTextChild(element, "CipherValue", Base64.getEncoder().encodeToString(cipherValue_));
    }
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    String cipherValue= getChildText(element, EncryptedType.XMLNS, "CipherValue");
    if (cipherValue != null) {
      cipherValue_= Base64.getMimeDecoder().decode(cipherValue);
    }
  }

  /**
   * Other child types are ignored, so only the last CipherReference found is kept.
   */
  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    if (child instanceof CipherReferenceImpl) {
      cipherReference_= (CipherReferenceImpl) child;
    }
  }

}
