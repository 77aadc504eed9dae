/*
 * Holds the shared state and logic of xenc:EncryptedData and xenc:EncryptedKey. encrypt gets the
 * key, turns the ToBeEncrypted into octets and lets the EncryptionMethodImpl encrypt them into the
 * CipherData. It then marshals the element either into the context's parent or in place of the
 * encrypted DOM nodes. decrypt reads the cipher text from the CipherValue or CipherReference and
 * decrypts it with a key found through the KeyInfo: an EncryptedKey is decrypted in turn, an
 * AgreementMethod derives one, or else the KeySelector picks it.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.TransformImpl;
import iaik.xml.crypto.utils.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.crypto.enc.CipherData;
import javax.xml.crypto.enc.CipherReference;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.EncryptionProperties;
import javax.xml.crypto.enc.ToBeEncrypted;
import javax.xml.crypto.enc.ToBeEncryptedKey;
import javax.xml.crypto.enc.ToBeEncryptedOctetStream;
import javax.xml.crypto.enc.XMLDecryptContext;
import javax.xml.crypto.enc.XMLEncryptContext;
import javax.xml.crypto.enc.XMLEncryptionException;
import javax.xml.crypto.enc.dom.DOMEncryptContext;
import javax.xml.crypto.enc.dom.DOMToBeEncryptedXML;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The common part of EncryptedData and EncryptedKey: encrypts its ToBeEncrypted into CipherData
 * and decrypts the CipherData.
 */
public abstract class EncryptedTypeImpl extends DOMStructure implements EncryptedType
{

  /**
   * Null for instances built from a node.
   */
  protected ToBeEncrypted toBeEncrypted_;

  protected EncryptionMethodImpl encryptionMethod_;

  protected KeyInfoStructure keyInfo_;

  protected CipherDataImpl cipherData_;

  protected EncryptionPropertiesImpl encryptionProperties_;

  protected String id_;

  protected String type_;

  protected String mimeType_;

  protected String encoding_;

  protected EncryptedTypeImpl(ToBeEncrypted toBeEncrypted, EncryptionMethod encryptionMethod, KeyInfo keyInfo, 
      EncryptionProperties encryptionProperties, String id, CipherReference cipherReference)
  {
    if (toBeEncrypted == null) {
      throw new NullPointerException("Argument 'toBeEncrypted' must not be null.");
    }
    if (encryptionMethod == null) {
      throw new NullPointerException("Argument 'encryptionMethod' must not be null.");
    }
    toBeEncrypted_= toBeEncrypted;
    // Other EncryptionMethod or EncryptionProperties implementations fail with ClassCastException,
    // as does a CipherReference that is not a CipherReferenceImpl.
    encryptionMethod_= (EncryptionMethodImpl) encryptionMethod;
    keyInfo_= (keyInfo == null) ? null : new KeyInfoStructure("KeyInfo", keyInfo);
    encryptionProperties_= (EncryptionPropertiesImpl) encryptionProperties;
    id_= id;
    // Type, MimeType and Encoding are taken from the ToBeEncrypted and later written as
    // attributes.
    type_= toBeEncrypted.getType();
    mimeType_= toBeEncrypted.getMimeType();
    encoding_= toBeEncrypted.getEncoding();
    // A null cipherReference gives CipherData that will hold the CipherValue.
    cipherData_= new CipherDataImpl((CipherReferenceImpl) cipherReference);
  }

  protected EncryptedTypeImpl(Node node)
  {
    super(node);
  }

  public String getNamespaceURI()
  {
    return XMLNS;
  }

  /**
   * Returns the CipherReference where there is one, else the CipherData holding the CipherValue.
   */
  public CipherData getCipherData()
  {
    // Reads cipherData_, which the marshalling constructor creates and unmarshalling sets from a
    // CipherData child.
    return (cipherData_.cipherReference_ != null) ? (CipherData) cipherData_.cipherReference_ : cipherData_;
  }

  public InputStream getCipherText() throws IllegalStateException
  {
    // Only the CipherValue is returned; before encrypt, or where the cipher text is only
    // referenced, this throws.
    if (cipherData_.cipherValue_ == null) {
      throw new IllegalStateException("Not encrypted yet.");
    }
    return new ByteArrayInputStream(cipherData_.cipherValue_);
  }

  public String getEncoding()
  {
    return encoding_;
  }

  public EncryptionMethod getEncryptionMethod()
  {
    return encryptionMethod_;
  }

  public EncryptionProperties getEncryptionProperties()
  {
    return encryptionProperties_;
  }

  public String getId()
  {
    return id_;
  }

  public String getMimeType()
  {
    return mimeType_;
  }

  public String getType()
  {
    return type_;
  }

  public KeyInfo getKeyInfo()
  {
    return keyInfo_;
  }

  public ToBeEncrypted getToBeEncrypted()
  {
    return toBeEncrypted_;
  }

  public void encrypt(XMLEncryptContext context) throws XMLEncryptionException, MarshalException
  {
    try {
      // The key is fetched before the plain octets; failures other than XMLEncryptionException are
      // wrapped, and nothing is marshalled when either step fails.
      cipherData_.cipherValue_= encryptionMethod_.crypt(true, getKey(context, true), getPlainOctets(context));
    }
    catch (XMLEncryptionException e) {
      throw e;
    }
    catch (Exception e) {
      throw new XMLEncryptionException("Encryption failed.", e);
    }
    // The context must be a DOMCryptoContext, or this cast throws after the cipher value has
    // already been stored.
    DOMCryptoContext domContext= (DOMCryptoContext) context;
    Node parent= (context instanceof DOMEncryptContext) ? ((DOMEncryptContext) context).getParent() : null;
    // A DOMEncryptContext with a parent places the element before its next sibling, or at the end
    // where that sibling is null.
    if (parent != null) {
      marshal(domContext, parent, ((DOMEncryptContext) context).getNextSibling());
    }
    else if (toBeEncrypted_ instanceof DOMToBeEncryptedXML) {
      // In-place replacement needs a non-empty node list whose nodes are all children of the first
      // node's parent. The next sibling is taken before removal: for nodes a and b under p,
      // followed by c, the element goes before c, and if b was last it is appended. Other
      // ToBeEncrypted types without a parent are not marshalled.
      List nodes= getNodes();
      Node first= (Node) nodes.get(0);
      parent= first.getParentNode();
      Node next= ((Node) nodes.get(nodes.size() - 1)).getNextSibling();
      for (Iterator i= nodes.iterator(); i.hasNext();) {
        parent.removeChild((Node) i.next());
      }
      marshal(domContext, parent, next);
    }
  }

  public InputStream decrypt(XMLDecryptContext context) throws XMLEncryptionException
  {
    try {
      // The cipher text is fetched, and a CipherReference dereferenced, before the key is looked
      // up.
      byte[] cipherText= cipherData_.getCipherText(context);
      return new ByteArrayInputStream(encryptionMethod_.crypt(false, getKey(context, false), cipherText));
    }
    catch (XMLEncryptionException e) {
      throw e;
    }
    catch (Exception e) {
      throw new XMLEncryptionException("Decryption failed.", e);
    }
  }

  /**
   * Returns the key: derived by an AgreementMethod in the KeyInfo, decrypted from an EncryptedKey
   * in the KeyInfo (when decrypting), else the one the context's KeySelector selects.
   */
  protected Key getKey(XMLCryptoContext context, boolean encrypt) throws Exception
  {
    if (keyInfo_ != null) {
      // Items are scanned in order and the first EncryptedKey (only when decrypting) or
      // AgreementMethod decides; when encrypting, EncryptedKey items are passed over.
      for (Iterator i= keyInfo_.getContent().iterator(); i.hasNext();) {
        Object item= i.next();
        if (!encrypt && item instanceof EncryptedKeyImpl) {
          // The inner EncryptedKey is decrypted with the same context, so this method resolves its
          // KeyInfo in turn; its plain octets become the key of this encryption method.
          return encryptionMethod_.toKey(Debug.readAll(((EncryptedKeyImpl) item).decrypt((XMLDecryptContext) context)));
        }
        if (item instanceof AgreementMethodImpl) {
          return ((AgreementMethodImpl) item).deriveKey(keyInfo_, encrypt, encryptionMethod_, context);
        }
      }
    }
    // Used for a null KeyInfo or one without those items; the KeySelector receives the KeyInfo,
    // possibly null, and the encryption method.
    return context.getKeySelector().select(keyInfo_, encrypt ? KeySelector.Purpose.ENCRYPT : KeySelector.Purpose.DECRYPT, 
        encryptionMethod_, context).getKey();
  }

  /**
   * Returns the octets to encrypt.
   */
  private byte[] getPlainOctets(XMLCryptoContext context) throws Exception
  {
    // Octet streams are read in full and keys give their encoded form; every other ToBeEncrypted
    // must be a DOMToBeEncryptedXML.
    if (toBeEncrypted_ instanceof ToBeEncryptedOctetStream) {
      return Debug.readAll(((ToBeEncryptedOctetStream) toBeEncrypted_).getInputStream());
    }
    if (toBeEncrypted_ instanceof ToBeEncryptedKey) {
      return ((ToBeEncryptedKey) toBeEncrypted_).getKey().getEncoded();
    }
    CanonicalizationMethod c14n= ((DOMToBeEncryptedXML) toBeEncrypted_).getCanonicalizationMethod();
    // Each node is serialized on its own by an identity transformer without an XML declaration,
    // and the results are joined in node-list order.
    Transformer transformer= TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    ByteArrayOutputStream octets= new ByteArrayOutputStream();
    for (Iterator i= getNodes().iterator(); i.hasNext();) {
      Node node= (Node) i.next();
      ByteArrayOutputStream serialized= new ByteArrayOutputStream();
      transformer.transform(new DOMSource(node), new StreamResult(serialized));
      // Only element nodes, and only where a canonicalization method is set, are canonicalized,
      // which replaces their serialized bytes; other nodes keep the plain serialization. The new
      // TransformImpl has no node, so its transform marshals it into a scratch document first.
      if (c14n != null && node.getNodeType() == Node.ELEMENT_NODE) {
        TransformImpl transform= new TransformImpl(c14n.getAlgorithm(), (TransformParameterSpec) c14n.getParameterSpec());
        OctetStreamData data= (OctetStreamData) transform.transform(
            new OctetStreamData(new ByteArrayInputStream(serialized.toByteArray())), context);
        serialized.reset();
        serialized.write(Debug.readAll(data.getOctetStream()));
      }
      octets.write(serialized.toByteArray());
    }
    return octets.toByteArray();
  }

  /**
   * Returns the nodes of the DOMToBeEncryptedXML as a list that does not change with the document.
   */
  private List getNodes()
  {
    // Copied into a list so the entries stay fixed while encrypt removes the nodes from the
    // document.
    NodeList nodeList= ((DOMToBeEncryptedXML) toBeEncrypted_).getNodeList();
    List nodes= new ArrayList();
    for (int i= 0; i < nodeList.getLength(); i++) {
      nodes.add(nodeList.item(i));
    }
    return nodes;
  }

  protected List getChildStructures()
  {
    // The order follows the xenc:EncryptedType content model: EncryptionMethod, optional KeyInfo,
    // CipherData, optional EncryptionProperties.
    List children= new ArrayList();
    children.add(encryptionMethod_);
    if (keyInfo_ != null) {
      children.add(keyInfo_);
    }
    children.add(cipherData_);
    if (encryptionProperties_ != null) {
      children.add(encryptionProperties_);
    }
    return children;
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    if (id_ != null) {
      element.setAttributeNS(null, "Id", id_);
      // Registers Id as an ID attribute so that getElementById and same-document references such
      // as "#id" find the element.
      element.setIdAttributeNS(null, "Id", true);
    }
    // Null values are left out.
    setAttribute(element, "Type", type_);
    setAttribute(element, "MimeType", mimeType_);
    setAttribute(element, "Encoding", encoding_);
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    // Missing attributes become null, so a round trip keeps absent attributes absent.
    id_= getAttribute(element, "Id");
    type_= getAttribute(element, "Type");
    mimeType_= getAttribute(element, "MimeType");
    encoding_= getAttribute(element, "Encoding");
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    // Unmatched children are ignored, and a repeated child of one type replaces the earlier one.
    if (child instanceof EncryptionMethodImpl) {
      encryptionMethod_= (EncryptionMethodImpl) child;
    }
    else if (child instanceof KeyInfoStructure) {
      keyInfo_= (KeyInfoStructure) child;
    }
    else if (child instanceof CipherDataImpl) {
      cipherData_= (CipherDataImpl) child;
    }
    else if (child instanceof EncryptionPropertiesImpl) {
      encryptionProperties_= (EncryptionPropertiesImpl) child;
    }
  }

}
