package iaik.xml.crypto.dsig;

import java.util.Iterator;
import java.util.ListIterator;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformException;

/**
 * Node-set data that is left when no transform remains, to be turned into octets by
 * canonicalization.
 */
public class NodeSetData2OctetStreamDataExpatiator implements NodeSetData
{

  protected NodeSetData nodeSetData_;

  public NodeSetData2OctetStreamDataExpatiator(NodeSetData nodeSetData)
  {
    nodeSetData_= nodeSetData;
  }

  /**
   * Wraps node-set data when no transform remains; else returns the data unchanged.
   */
  static Data wrapIfLast(TransformsType transforms, ListIterator transformsIterator, Data data, XMLCryptoContext context)
  {
    // Wraps only when the transform iterator is exhausted, and never wraps twice.
    if (!transformsIterator.hasNext() && (data instanceof NodeSetData)
        && !(data instanceof NodeSetData2OctetStreamDataExpatiator)) {
      return new NodeSetData2OctetStreamDataExpatiator((NodeSetData) data);
    }
    return data;
  }

  public Iterator iterator()
  {
    return nodeSetData_.iterator();
  }

  /**
   * Canonicalizes the node-set with Canonical XML 1.0 into octets.
   */
  public OctetStreamData expatiateNodeSetData2OctetstreamData(XMLCryptoContext context, boolean excludeComments) 
      throws TransformException
  {
    try {
      // excludeComments selects canonicalization without comments; false keeps them.
      TransformImpl c14n= new TransformImpl(excludeComments ? CanonicalizationMethod.INCLUSIVE 
          : CanonicalizationMethod.INCLUSIVE_WITH_COMMENTS, null);
      return (OctetStreamData) c14n.transform(nodeSetData_, context);
    }
    catch (TransformException e) {
      // Rethrown as is, so only other failures get wrapped.
      throw e;
    }
    catch (Exception e) {
      throw new TransformException(e);
    }
  }

}
