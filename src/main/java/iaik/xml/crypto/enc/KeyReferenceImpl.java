/*
 * An xenc:KeyReference: a ReferenceTypeImpl that only fixes the element name, with any Transforms
 * written in the signature namespace by the two-argument base constructor.
 */
package iaik.xml.crypto.enc;

import java.util.List;

import javax.xml.crypto.enc.KeyReference;

import org.w3c.dom.Node;

/**
 * An xenc:KeyReference.
 */
public class KeyReferenceImpl extends ReferenceTypeImpl implements KeyReference
{

  public KeyReferenceImpl(String uri, List transforms)
  {
    super(uri, transforms);
  }

  protected KeyReferenceImpl(Node node)
  {
    super(node);
  }

  public String getLocalName()
  {
    return "KeyReference";
  }

}
