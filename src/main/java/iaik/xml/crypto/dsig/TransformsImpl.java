package iaik.xml.crypto.dsig;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A Transforms element: xenc:Transforms in a CipherReference, ds:Transforms in a DataReference or
 * KeyReference.
 */
public class TransformsImpl extends TransformsType
{

  protected String namespaceURI_;

  /**
   * Creates a Transforms of the given namespace for marshalling.
   */
  public TransformsImpl(String namespaceURI, List transforms)
  {
    super(transforms);
    namespaceURI_= namespaceURI;
  }

  /**
   * Creates a Transforms for unmarshalling from the given node.
   */
  public TransformsImpl(Node node)
  {
    super(node);
    // Kept from the node so marshalling writes the Transforms back in the namespace it came from.
    namespaceURI_= node.getNamespaceURI();
    // Starts empty for the unmarshal.
    transforms_= new ArrayList();
  }

  public String getNamespaceURI()
  {
    return namespaceURI_;
  }

}
