/*
 * Represents xenc:EncryptedKey, an EncryptedType whose plain text is a key, and adds the Recipient
 * attribute and a ReferenceList. marshal writes the ReferenceList after the inherited children.
 * unmarshalAttributes reads it, and its DataReference and KeyReference children reach
 * putChildStructure.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.enc.CipherReference;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.EncryptionProperties;
import javax.xml.crypto.enc.ToBeEncryptedKey;
import javax.xml.crypto.enc.keyinfo.EncryptedKey;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An xenc:EncryptedKey with its Recipient and its ReferenceList of DataReference and
 * KeyReference items.
 */
public class EncryptedKeyImpl extends EncryptedTypeImpl implements EncryptedKey
{

  protected List referenceList_;

  protected String recipient_;

  public EncryptedKeyImpl(ToBeEncryptedKey toBeEncryptedKey, EncryptionMethod encryptionMethod, KeyInfo keyInfo, 
      EncryptionProperties encryptionProperties, List referenceList, String recipient, String type, String id, 
      CipherReference cipherReference)
  {
    super(toBeEncryptedKey, encryptionMethod, keyInfo, encryptionProperties, id, cipherReference);
    referenceList_= Utils.copyList(referenceList, ReferenceTypeImpl.class, "referenceList", true, true);
    recipient_= recipient;
    // A non-null type overrides the Type taken from the ToBeEncryptedKey.
    if (type != null) {
      type_= type;
    }
  }

  protected EncryptedKeyImpl(Node node)
  {
    super(node);
    // Starts empty so that unmarshalling can add references to it.
    referenceList_= new ArrayList();
  }

  public String getLocalName()
  {
    return "EncryptedKey";
  }

  public List getReferenceList()
  {
    // A read-only view; the list grows only through unmarshalling.
    return Collections.unmodifiableList(referenceList_);
  }

  public String getRecipient()
  {
    return recipient_;
  }

  public Node marshal(DOMCryptoContext context, Node parent, Node beforeChild) throws MarshalException
  {
    // The base writes EncryptionMethod, KeyInfo, CipherData and EncryptionProperties, so the
    // ReferenceList ends up last.
    Element element= (Element) super.marshal(context, parent, beforeChild);
    if (!referenceList_.isEmpty()) {
      // Created empty with this element's xenc prefix, and the references are marshalled into it
      // in list order; an empty list writes no ReferenceList.
      Element referenceList= appendTextChild(element, "ReferenceList", null);
      for (Iterator i= referenceList_.iterator(); i.hasNext();) {
        ((DOMStructure) i.next()).marshal(context, referenceList, null);
      }
    }
    return element;
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    super.marshalAttributes(element, context);
    setAttribute(element, "Recipient", recipient_);
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    super.unmarshalAttributes(element, context);
    recipient_= getAttribute(element, "Recipient");
    // Only the first xenc:ReferenceList below the element counts, and only where it is a direct
    // child; in the pass over this element's own children it is unknown to the registry and
    // skipped.
    Node referenceList= element.getElementsByTagNameNS(XMLNS, "ReferenceList").item(0);
    if (referenceList != null && referenceList.getParentNode() == element) {
      unmarshalStructures(referenceList.getChildNodes(), context);
    }
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    // References are added to the list in document order; any other child goes to the
    // EncryptedType fields.
    if (child instanceof DataReferenceImpl || child instanceof KeyReferenceImpl) {
      referenceList_.add(child);
    }
    else {
      super.putChildStructure(child);
    }
  }

}
