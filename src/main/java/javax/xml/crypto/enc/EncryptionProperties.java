package javax.xml.crypto.enc;

import java.util.List;

import javax.xml.crypto.XMLStructure;

/**
 * A list of EncryptionProperty items.
 */
public interface EncryptionProperties extends XMLStructure
{

  String getId();

  /**
   * Holds EncryptionProperty objects in the order they were given.
   */
  List getProperties();

}
