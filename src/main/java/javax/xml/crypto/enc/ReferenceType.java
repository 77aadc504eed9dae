package javax.xml.crypto.enc;

import java.util.List;

import javax.xml.crypto.URIReference;
import javax.xml.crypto.XMLStructure;

/**
 * The content List is raw, so its element types are not checked at compile time.
 */
public interface ReferenceType 
  extends URIReference, XMLStructure
{

  //============================ methods ======================================

  /**
   * Returns the List of ReferenceType content.
   * */
  List getContent();

}
