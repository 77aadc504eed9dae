package javax.xml.crypto.enc;

import java.util.List;

import javax.xml.crypto.URIReference;

/**
 * A URI reference that also serves as CipherData, so it can stand where inline cipher data would.
 */
public interface CipherReference 
  extends URIReference, CipherData
{

  //============================ methods ======================================

  /**
   * Returns the list of Transforms for this CipherReference.
   * 
   * @return Returns the list of Transforms for this CipherReference.
   */
  List getTransforms();
  
}
