/*
 * Represents an xenc:CipherReference whose URI names the cipher text. dereference resolves the URI
 * with the context's dereferencer, runs the xenc:Transforms and, where the result is still a
 * node-set, canonicalizes it, then returns all the octets. getHere gives dereferencers the URI
 * attribute against which they resolve same-document references.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.dsig.NodeSetData2OctetStreamDataExpatiator;
import iaik.xml.crypto.utils.Debug;

import java.util.List;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.enc.CipherReference;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.XMLEncryptionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An xenc:CipherReference: the cipher text is where its URI points, after its xenc:Transforms.
 */
public class CipherReferenceImpl extends ReferenceTypeImpl implements CipherReference, DOMURIReference
{

  public CipherReferenceImpl(String uri, List transforms)
  {
    // Passes the xenc namespace, while DataReferenceImpl passes none.
    super(uri, transforms, EncryptedType.XMLNS);
  }

  protected CipherReferenceImpl(Node node)
  {
    super(node);
  }

  public String getLocalName()
  {
    return "CipherReference";
  }

  public List getTransforms()
  {
    return getContent();
  }

  /**
   * Returns the URI attribute of the marshalled or unmarshalled element.
   */
  public Node getHere()
  {
    // Null until the structure has been marshalled or built from a node.
    return (node_ == null) ? null : ((Element) node_).getAttributeNodeNS(null, "URI");
  }

  /**
   * Dereferences the URI, applies the transforms and returns the resulting octets.
   */
  byte[] dereference(XMLCryptoContext context) throws XMLEncryptionException
  {
    try {
      URIDereferencer dereferencer= context.getURIDereferencer();
      if (dereferencer == null) {
        // Without a dereferencer in the context, the one from the default DOM XMLSignatureFactory
        // is used.
        dereferencer= XMLSignatureFactory.getInstance("DOM").getURIDereferencer();
      }
      Data data= dereferencer.dereference(this, context);
      if (transforms_ != null) {
        data= transforms_.applyTransforms(context, data);
      }
      if (data instanceof NodeSetData) {
        NodeSetData2OctetStreamDataExpatiator nodeSet= (data instanceof NodeSetData2OctetStreamDataExpatiator) 
            ? (NodeSetData2OctetStreamDataExpatiator) data : new NodeSetData2OctetStreamDataExpatiator((NodeSetData) data);
        // Node-sets become octets by inclusive Canonical XML without comments; an existing wrapper
        // is reused rather than wrapped again.
        data= nodeSet.expatiateNodeSetData2OctetstreamData(context, true);
      }
      return Debug.readAll(((OctetStreamData) data).getOctetStream());
    }
    catch (Exception e) {
      // Any failure, including a result that is neither node-set nor octet-stream data, is
      // reported together with the URI.
      throw new XMLEncryptionException("Cannot dereference the CipherReference " + uri_ + ".", e);
    }
  }

}
