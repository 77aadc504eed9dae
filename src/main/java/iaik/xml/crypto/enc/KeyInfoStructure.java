/*
 * Represents key information under one of three element names and uses two marshallers. Items that
 * are this package's DOMStructures marshal themselves, while any other item goes through the JDK's
 * DOM KeyInfoFactory. For those, marshalling wraps the item in a temporary ds:KeyInfo, writes it,
 * then unwraps its children into this element. Unmarshalling does the reverse for unknown
 * children, wrapping a copy in a fresh ds:KeyInfo so the JDK can parse it. The local name also
 * decides the namespace.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.enc.EncryptedType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A KeyInfo as ds:KeyInfo, xenc:OriginatorKeyInfo or xenc:RecipientKeyInfo. Its EncryptedKey and
 * AgreementMethod items are ours; the rest the JDK's KeyInfoFactory marshals and unmarshals.
 */
public class KeyInfoStructure extends DOMStructure implements KeyInfo
{

  protected String localName_;

  protected String id_;

  protected List content_;

  /**
   * Creates the structure of the given element name with the content and Id of a KeyInfo.
   */
  public KeyInfoStructure(String localName, KeyInfo keyInfo)
  {
    localName_= localName;
    id_= keyInfo.getId();
    // Copies the content list, so later changes to the source KeyInfo's list are not seen; the
    // items themselves are shared.
    content_= new ArrayList(keyInfo.getContent());
  }

  protected KeyInfoStructure(Node node)
  {
    super(node);
    localName_= node.getLocalName();
    content_= new ArrayList();
  }

  public String getLocalName()
  {
    return localName_;
  }

  public String getNamespaceURI()
  {
    // Only the name KeyInfo belongs to the signature namespace; OriginatorKeyInfo,
    // RecipientKeyInfo and any other name go to the encryption namespace.
    return "KeyInfo".equals(localName_) ? XMLSignature.XMLNS : EncryptedType.XMLNS;
  }

  public List getContent()
  {
    return Collections.unmodifiableList(content_);
  }

  public String getId()
  {
    return id_;
  }

  public void marshal(XMLStructure parent, XMLCryptoContext context) throws MarshalException
  {
    // The parent must be a javax DOMStructure and the context a DOMCryptoContext; other types fail
    // with ClassCastException.
    marshal((DOMCryptoContext) context, ((javax.xml.crypto.dom.DOMStructure) parent).getNode(), null);
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    setAttribute(element, "Id", id_);
    for (Iterator i= content_.iterator(); i.hasNext();) {
      Object item= i.next();
      if (item instanceof DOMStructure) {
        ((DOMStructure) item).marshal(context, element, null);
      }
      else {
        // Writes a one-item ds:KeyInfo as the last child of element.
        KeyInfoFactory.getInstance("DOM").newKeyInfo(Collections.singletonList(item))
            .marshal(new javax.xml.crypto.dom.DOMStructure(element), context);
        Node keyInfo= element.getLastChild();
        // Moves each child in front of the wrapper, keeping their order, then removes the wrapper.
        // For example, a KeyName item ends up as a direct child rather than inside a nested
        // KeyInfo.
        while (keyInfo.getFirstChild() != null) {
          element.insertBefore(keyInfo.getFirstChild(), keyInfo);
        }
        element.removeChild(keyInfo);
      }
    }
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    id_= getAttribute(element, "Id");
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    content_.add(child);
  }

  protected void putUnknownChild(Element child, DOMCryptoContext context) throws MarshalException
  {
    Element keyInfo= child.getOwnerDocument().createElementNS(XMLSignature.XMLNS, "KeyInfo");
    // A deep clone goes into a wrapper that is not attached to the tree, so the parsed element
    // stays in place. The JDK parses the wrapper and only its first item is kept.
    keyInfo.appendChild(child.cloneNode(true));
    content_.add(KeyInfoFactory.getInstance("DOM").unmarshalKeyInfo(new javax.xml.crypto.dom.DOMStructure(keyInfo))
        .getContent().get(0));
  }

}
