package javax.xml.crypto.enc;

import java.util.List;
import java.util.Map;

import javax.xml.crypto.XMLStructure;

/**
 * Additional information about the generation of an EncryptedType.
 */
public interface EncryptionProperty extends XMLStructure
{

  List getContent();

  String getTarget();

  String getId();

  /**
   * Keyed by qualified name, such as "xml:lang" in the tests.
   */
  Map getOtherAttributes();

}
