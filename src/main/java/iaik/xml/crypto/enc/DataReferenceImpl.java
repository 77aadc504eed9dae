/*
 * Represents an xenc:DataReference in a ReferenceList; all behaviour besides the element name
 * comes from ReferenceTypeImpl.
 */
package iaik.xml.crypto.enc;

import java.util.List;

import javax.xml.crypto.enc.DataReference;

import org.w3c.dom.Node;

/**
 * An xenc:DataReference.
 */
public class DataReferenceImpl extends ReferenceTypeImpl implements DataReference
{

  public DataReferenceImpl(String uri, List transforms)
  {
    super(uri, transforms);
  }

  protected DataReferenceImpl(Node node)
  {
    super(node);
  }

  public String getLocalName()
  {
    return "DataReference";
  }

}
