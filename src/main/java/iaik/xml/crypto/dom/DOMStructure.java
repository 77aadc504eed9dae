package iaik.xml.crypto.dom;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.enc.EncryptedType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The base of every XML structure: marshals itself with its child structures into a DOM node, and
 * unmarshals itself and its child structures from the node it was created with.
 */
public abstract class DOMStructure implements XMLStructure
{

  /**
   * The qualified names (namespace URI followed by local name) of the child elements that are
   * unmarshalled to structures, mapped to the names of their classes.
   */
  protected static final Map registry_= new HashMap();

  static {
    // Registry keys are the namespace URI and local name joined with no separator, as built again
    // when unmarshalling.
    String ds= XMLSignature.XMLNS, xenc= EncryptedType.XMLNS, impl= "iaik.xml.crypto.enc.";
    registry_.put(ds + "Transform", "iaik.xml.crypto.dsig.TransformImpl");
    registry_.put(ds + "Transforms", "iaik.xml.crypto.dsig.TransformsImpl");
    // One class serves both namespaces; TransformsImpl keeps the namespace of the node it was read
    // from.
    registry_.put(xenc + "Transforms", "iaik.xml.crypto.dsig.TransformsImpl");
    registry_.put(ds + "KeyInfo", impl + "KeyInfoStructure");
    registry_.put(xenc + "OriginatorKeyInfo", impl + "KeyInfoStructure");
    registry_.put(xenc + "RecipientKeyInfo", impl + "KeyInfoStructure");
    registry_.put(xenc + "EncryptionMethod", impl + "EncryptionMethodImpl");
    registry_.put(xenc + "CipherData", impl + "CipherDataImpl");
    registry_.put(xenc + "CipherReference", impl + "CipherReferenceImpl");
    registry_.put(xenc + "EncryptionProperties", impl + "EncryptionPropertiesImpl");
    registry_.put(xenc + "EncryptionProperty", impl + "EncryptionPropertyImpl");
    registry_.put(xenc + "DataReference", impl + "DataReferenceImpl");
    registry_.put(xenc + "KeyReference", impl + "KeyReferenceImpl");
    registry_.put(xenc + "EncryptedKey", impl + "EncryptedKeyImpl");
    registry_.put(xenc + "AgreementMethod", impl + "AgreementMethodImpl");
  }

  /**
   * The node this structure was unmarshalled from or last marshalled to.
   */
  protected Node node_;

  protected DOMStructure()
  {
  }

  /**
   * Keeps the node for a later unmarshal; unmarshals nothing.
   */
  protected DOMStructure(Node node)
  {
    node_= node;
  }

  public abstract String getLocalName();

  public String getNamespaceURI()
  {
    // The default is the signature namespace; structures in the encryption namespace override
    // this.
    return XMLSignature.XMLNS;
  }

  public boolean isFeatureSupported(String feature)
  {
    // The null check is kept even though no feature is supported.
    if (feature == null) {
      throw new NullPointerException("Argument 'feature' must not be null.");
    }
    return false;
  }

  /**
   * Returns a new list of the child structures to marshal, in document order.
   */
  protected List getChildStructures()
  {
    // Returns a fresh list on each call, so subclasses may add to it.
    return new ArrayList();
  }

  /**
   * Creates the element of this structure with its attributes and child structures, and inserts it
   * into the parent before beforeChild (or at its end).
   */
  public Node marshal(DOMCryptoContext context, Node parent, Node beforeChild) throws MarshalException
  {
    // The parent may be the Document itself, whose getOwnerDocument gives null.
    Document doc= (parent.getNodeType() == Node.DOCUMENT_NODE) ? (Document) parent : parent.getOwnerDocument();
    String namespaceURI= getNamespaceURI();
    // The context may map the namespace to another prefix or to none; "xenc" and "ds" are only the
    // defaults.
    String prefix= context.getNamespacePrefix(namespaceURI, EncryptedType.XMLNS.equals(namespaceURI) ? "xenc" : "ds");
    boolean noPrefix= (prefix == null || prefix.length() == 0);
    Element element= doc.createElementNS(namespaceURI, noPrefix ? getLocalName() : prefix + ":" + getLocalName());
    // Declares the namespace only where the parent does not already bind this prefix (or the
    // default, for no prefix) to it, so nested structures repeat no xmlns attributes.
    if (!namespaceURI.equals(parent.lookupNamespaceURI(noPrefix ? null : prefix))) {
      element.setAttributeNS("http://www.w3.org/2000/xmlns/", noPrefix ? "xmlns" : "xmlns:" + prefix, namespaceURI);
    }
    // Inserted before attributes and children are written, so children marshalled below can find
    // this element's namespace declaration by lookup.
    parent.insertBefore(element, beforeChild);
    marshalAttributes(element, context);
    for (Iterator i= getChildStructures().iterator(); i.hasNext();) {
      ((DOMStructure) i.next()).marshal(context, element, null);
    }
    // Set only after the children are done; getHere and later transforms read it.
    node_= element;
    return element;
  }

  /**
   * Writes the attributes and the text-only children of this structure.
   */
  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
  }

  /**
   * Reads this structure and its child structures from its node.
   */
  public void unmarshal(DOMCryptoContext context) throws MarshalException
  {
    // The structure must have been created with an Element node; the constructor without a node
    // leaves nothing to read.
    unmarshalAttributes((Element) node_, context);
    unmarshalStructures(node_.getChildNodes(), context);
  }

  /**
   * Reads the attributes and the text-only children of this structure.
   */
  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
  }

  /**
   * Unmarshals each child element that the registry knows and hands it to putChildStructure;
   * unknown children are skipped.
   */
  protected void unmarshalStructures(NodeList childNodes, DOMCryptoContext context) throws MarshalException
  {
    for (int i= 0; i < childNodes.getLength(); i++) {
      Node child= childNodes.item(i);
      String className= (String) registry_.get(child.getNamespaceURI() + child.getLocalName());
      // Text, comment and other non-element children are skipped.
      if (child.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      if (className == null) {
        putUnknownChild((Element) child, context);
        continue;
      }
      DOMStructure structure;
      try {
        // Each registered class is built through its one-argument Node constructor, which may be
        // protected; setAccessible allows that.
        Constructor constructor= Class.forName(className).getDeclaredConstructor(new Class[] { Node.class });
        constructor.setAccessible(true);
        structure= (DOMStructure) constructor.newInstance(new Object[] { child });
      }
      catch (Exception e) {
        // A missing class or constructor, or a failing constructor, surfaces as a MarshalException
        // naming the element.
        throw new MarshalException("Cannot create the structure of " + child.getNodeName() + ".", e);
      }
      // The child is fully read before the parent takes it, so putChildStructure can rely on its
      // fields.
      structure.unmarshal(context);
      putChildStructure(structure);
    }
  }

  /**
   * Takes an unmarshalled child structure.
   */
  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
  }

  /**
   * Takes a child element that the registry does not know; skips it.
   */
  protected void putUnknownChild(Element child, DOMCryptoContext context) throws MarshalException
  {
  }

  /**
   * Returns the text of the child element of the given name, or null where there is none.
   */
  protected static String getChildText(Element element, String namespaceURI, String localName)
  {
    // getElementsByTagNameNS searches all descendants; only a direct child counts, and the first
    // one wins.
    NodeList list= element.getElementsByTagNameNS(namespaceURI, localName);
    for (int i= 0; i < list.getLength(); i++) {
      if (list.item(i).getParentNode() == element) {
        return list.item(i).getTextContent();
      }
    }
    return null;
  }

  /**
   * Appends a child element holding text, with the prefix of its parent.
   */
  protected static Element appendTextChild(Element element, String localName, String text)
  {
    // The child takes its parent's namespace and prefix; without a prefix it is unprefixed.
    String prefix= element.getPrefix();
    Element child= element.getOwnerDocument().createElementNS(element.getNamespaceURI(), 
        prefix == null ? localName : prefix + ":" + localName);
    child.setTextContent(text);
    element.appendChild(child);
    return child;
  }

  /**
   * Sets an attribute where its value is not null.
   */
  protected static void setAttribute(Element element, String name, String value)
  {
    if (value != null) {
      element.setAttributeNS(null, name, value);
    }
  }

  /**
   * Returns the attribute, or null where the element has none.
   */
  protected static String getAttribute(Element element, String name)
  {
    // getAttributeNS gives an empty string for a missing attribute; the check keeps a missing
    // attribute apart from an empty one.
    return element.hasAttributeNS(null, name) ? element.getAttributeNS(null, name) : null;
  }

}
