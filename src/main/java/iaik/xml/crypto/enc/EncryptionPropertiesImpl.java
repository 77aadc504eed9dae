/*
 * Holds an ordered list of EncryptionPropertyImpl children plus an optional Id, and maps them to
 * and from an xenc:EncryptionProperties element. The public constructor takes the caller's list
 * through Utils.copyList. The node constructor starts with an empty list, and putChildStructure
 * appends each property read back.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionProperties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An xenc:EncryptionProperties holding one or more EncryptionProperty elements.
 */
public class EncryptionPropertiesImpl extends DOMStructure implements EncryptionProperties
{

  protected List properties_;

  protected String id_;

  public EncryptionPropertiesImpl(List properties, String id)
  {
    properties_= Utils.copyList(properties, EncryptionPropertyImpl.class, "properties", false, false);
    id_= id;
  }

  protected EncryptionPropertiesImpl(Node node)
  {
    super(node);
    properties_= new ArrayList();
  }

  public String getLocalName()
  {
    return "EncryptionProperties";
  }

  public String getNamespaceURI()
  {
    return EncryptedType.XMLNS;
  }

  public String getId()
  {
    return id_;
  }

  public List getProperties()
  {
    // Callers get a read-only view; the list itself grows only through putChildStructure.
    return Collections.unmodifiableList(properties_);
  }

  protected List getChildStructures()
  {
    // Returns a copy, so changes to the returned list leave properties_ untouched.
    return new ArrayList(properties_);
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    setAttribute(element, "Id", id_);
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    id_= getAttribute(element, "Id");
  }

  protected void putChildStructure(DOMStructure child) throws MarshalException
  {
    // Children of any other type are dropped silently.
    if (child instanceof EncryptionPropertyImpl) {
      properties_.add(child);
    }
  }

}
