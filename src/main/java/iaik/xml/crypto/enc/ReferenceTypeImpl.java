/*
 * Shared base for the URI references of XML Encryption. It keeps a required URI and an optional
 * TransformsImpl, and writes the URI attribute with the Transforms as its only child structure. On
 * unmarshalling it reads the URI and keeps the Transforms child. Subclasses supply the local name.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.dsig.TransformsImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.ReferenceType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A reference by URI with optional Transforms: the base of DataReference, KeyReference and
 * CipherReference.
 */
public abstract class ReferenceTypeImpl extends DOMStructure implements ReferenceType
{

  protected String uri_;

  protected TransformsImpl transforms_;

  /**
   * Creates a reference for marshalling; transforms are written in a Transforms element of the
   * given namespace where there are any.
   */
  protected ReferenceTypeImpl(String uri, List transforms, String transformsNamespaceURI)
  {
    // A null URI is refused at once; marshalling writes the URI attribute unconditionally.
    if (uri == null) {
      throw new NullPointerException("Argument 'uri' must not be null.");
    }
    uri_= uri;
    // Null or empty transforms leave transforms_ null, so no Transforms element is written.
    if (transforms != null && !transforms.isEmpty()) {
      transforms_= new TransformsImpl(transformsNamespaceURI, transforms);
    }
  }

  protected ReferenceTypeImpl(String uri, List transforms)
  {
    // Transforms are placed in the signature namespace by default.
    this(uri, transforms, XMLSignature.XMLNS);
  }

  protected ReferenceTypeImpl(Node node)
  {
    super(node);
  }

  public String getNamespaceURI()
  {
    return EncryptedType.XMLNS;
  }

  public String getURI()
  {
    return uri_;
  }

  public String getType()
  {
    // Always null; these references carry no Type.
    return null;
  }

  /**
   * Returns the transforms of this reference.
   */
  public List getContent()
  {
    // Returns an empty list when there are no transforms.
    return (transforms_ == null) ? Collections.EMPTY_LIST : transforms_.getTransforms();
  }

  protected List getChildStructures()
  {
    List children= new ArrayList();
    if (transforms_ != null) {
      children.add(transforms_);
    }
    return children;
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    element.setAttributeNS(null, "URI", uri_);
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    uri_= element.getAttributeNS(null, "URI");
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    // Other children are ignored, and a later Transforms replaces an earlier one.
    if (child instanceof TransformsImpl) {
      transforms_= (TransformsImpl) child;
    }
  }

}
