/*
 * Holds the content, Target, Id and xml:-namespace attributes of one xenc:EncryptionProperty, and
 * turns them into an element and back. Marshalling writes Target and Id, then each xml: attribute
 * under its qualified name, then imported copies of the content nodes. Unmarshalling reads the
 * same attributes and wraps every child node as content. The public constructor copies the
 * attribute map, so later changes by the caller do not reach this object.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionProperty;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An xenc:EncryptionProperty: DOM content with a Target, an Id and xml: attributes (qualified
 * name to value).
 */
public class EncryptionPropertyImpl extends DOMStructure implements EncryptionProperty
{

  protected List content_;

  protected String target_;

  protected String id_;

  /**
   * Keys are qualified names such as xml:lang and values are the attribute text; both are cast to
   * String when marshalling.
   */
  protected Map otherAttributes_;

  public EncryptionPropertyImpl(List content, String target, String id, Map otherAttributes)
  {
    content_= Utils.copyList(content, javax.xml.crypto.dom.DOMStructure.class, "content", false, false);
    target_= target;
    id_= id;
    // A null map becomes an empty one.
    otherAttributes_= (otherAttributes == null) ? new HashMap() : new HashMap(otherAttributes);
  }

  protected EncryptionPropertyImpl(Node node)
  {
    super(node);
    content_= new ArrayList();
    otherAttributes_= new HashMap();
  }

  public String getLocalName()
  {
    return "EncryptionProperty";
  }

  public String getNamespaceURI()
  {
    return EncryptedType.XMLNS;
  }

  public List getContent()
  {
    return Collections.unmodifiableList(content_);
  }

  public String getTarget()
  {
    return target_;
  }

  public String getId()
  {
    return id_;
  }

  public Map getOtherAttributes()
  {
    return Collections.unmodifiableMap(otherAttributes_);
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    setAttribute(element, "Target", target_);
    setAttribute(element, "Id", id_);
    // Each entry is set in the XML namespace under its key, so a key of xml:lang yields that
    // attribute.
    for (Iterator i= otherAttributes_.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry= (Map.Entry) i.next();
      element.setAttributeNS(XMLConstants.XML_NS_URI, (String) entry.getKey(), (String) entry.getValue());
    }
    for (Iterator i= content_.iterator(); i.hasNext();) {
      Node node= ((javax.xml.crypto.dom.DOMStructure) i.next()).getNode();
      // importNode makes a deep copy owned by the target document, so the content's own nodes stay
      // where they are. Content is appended here rather than as child structures.
      element.appendChild(element.getOwnerDocument().importNode(node, true));
    }
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    target_= getAttribute(element, "Target");
    id_= getAttribute(element, "Id");
    NamedNodeMap attributes= element.getAttributes();
    for (int i= 0; i < attributes.getLength(); i++) {
      Attr attribute= (Attr) attributes.item(i);
      // Only attributes in the XML namespace go into the map; Target, Id and all others are left
      // out. getName gives the qualified name, which matches the keys used when marshalling.
      if (XMLConstants.XML_NS_URI.equals(attribute.getNamespaceURI())) {
        otherAttributes_.put(attribute.getName(), attribute.getValue());
      }
    }
    NodeList children= element.getChildNodes();
    for (int i= 0; i < children.getLength(); i++) {
      // Every child node, including whitespace text and comments, becomes one content item
      // wrapping the live node.
      content_.add(new javax.xml.crypto.dom.DOMStructure(children.item(i)));
    }
  }

}
