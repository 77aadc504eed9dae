package iaik.xml.crypto;

import java.security.Provider;

/**
 * The provider of this library: registers the DOM XMLEncryptionFactory.
 */
public class XSecProvider extends Provider
{

  private static final long serialVersionUID= 1L;

  public XSecProvider()
  {
    super("XSec", 1.0, "XML Encryption (DOM)");
    // Registers the class name for the service type XMLEncryptionFactory with mechanism DOM.
    put("XMLEncryptionFactory.DOM", "iaik.xml.crypto.enc.XMLEncryptionFactory");
  }

  /**
   * Returns the system property, or null where a SecurityException forbids reading it.
   */
  public static String getSysProperty(String name)
  {
    try {
      // A SecurityManager may forbid reading properties; callers then get null instead of an
      // exception.
      return System.getProperty(name);
    }
    catch (SecurityException e) {
      return null;
    }
  }

}
