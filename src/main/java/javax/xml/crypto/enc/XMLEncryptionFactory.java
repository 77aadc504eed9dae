package javax.xml.crypto.enc;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NoSuchMechanismException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.enc.keyinfo.AgreementMethod;
import javax.xml.crypto.enc.keyinfo.EncryptedKey;
import javax.xml.crypto.enc.spec.AgreementMethodParameterSpec;
import javax.xml.crypto.enc.spec.EncryptionMethodParameterSpec;

/**
 * Concrete factories are located through installed providers by mechanism type, for example "DOM".
 * mechanismType and provider are filled in only after the subclass constructor returns, so they
 * read null inside it.
 */
public abstract class XMLEncryptionFactory
{
  //============================ attributes ===================================
  
  private String mechanismType;

  private Provider provider;
  
  //============================ contructors ================================== 
  
  protected XMLEncryptionFactory()
  {
    super();
  }
  
  //============================ methods ======================================
  
  public abstract AgreementMethod newAgreementMethod(String algorithm, byte[] kaNonce, XMLStructure originatorKeyInfo, XMLStructure recipientKeyInfo, AgreementMethodParameterSpec params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException;
  
  public abstract CanonicalizationMethod newCanonicalizationMethod(String canonicalizationAlgorithm, C14NMethodParameterSpec params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException;

  public abstract CipherReference newCipherReference(String uri, List transforms);
  
  public abstract DataReference newDataReference(String uri, List transforms);
  
  public abstract EncryptedData newEncryptedData(ToBeEncrypted toBeEncrypted, EncryptionMethod encryptionMethod, KeyInfo keyInfo, EncryptionProperties encryptionProperties, String id); 
  
  public abstract EncryptedData newEncryptedData(ToBeEncrypted toBeEncrypted, EncryptionMethod encryptionMethod, KeyInfo keyInfo, EncryptionProperties encryptionProperties, String id, CipherReference cipherReference); 

  public abstract EncryptedKey newEncryptedKey(ToBeEncryptedKey toBeEncryptedKey, EncryptionMethod encryptionMethod, KeyInfo keyInfo, EncryptionProperties encryptionProperties, List carriedKeyName, String recipient, String type, String id);

  public abstract EncryptedKey newEncryptedKey(ToBeEncryptedKey toBeEncryptedKey, EncryptionMethod encryptionMethod, KeyInfo keyInfo, EncryptionProperties encryptionProperties, List carriedKeyName, String recipient, String type, String id, CipherReference cipherReference);
    
  public abstract EncryptionMethod newEncryptionMethod(String algorithm, Integer keySize, EncryptionMethodParameterSpec params) throws NoSuchAlgorithmException, InvalidAlgorithmParameterException;
  
  public abstract EncryptionProperties newEncryptionProperties(List list, String id);

  public abstract EncryptionProperty newEncryptionProperty(List list, String target, String id, Map otherAttributes); 
  
  public abstract KeyReference newKeyReference(String uri, List transforms);
  
  public abstract EncryptedType unmarshalEncryptedType(XMLDecryptContext xmlDecryptContext) throws MarshalException;
  
  /**
   * Indicates if a specified feature is supported.
   * 
   * @param feature The feature name.
   * @return True if feature is supported, false otherwise.
   */
  public abstract boolean isFeatureSupported(String feature);
  
  /**
   * Searches the given provider alone, or all installed providers in preference order, and
   * instantiates the first configured class. The parameter provider is reused as the loop variable
   * and, after the loop, names the provider that matched.
   */
  private static XMLEncryptionFactory findFactory(String mechanismType, Provider provider) throws XMLEncryptionException
  {
    String factoryClassName= null;

    Provider[] providers;

    if (provider != null) {
      providers= new Provider[] { provider };
    }
    else {
      // An empty provider list skips the loop and ends in NoSuchMechanismException.
      providers= Security.getProviders();
    }

    for (int i= 0; i < providers.length; i++) {
      provider= providers[i];
      // An alias entry redirects the lookup: for "DOM" it reads
      // Alg.Alias.XMLEncryptionFactory.DOM, and if that gives "X" it then reads
      // XMLEncryptionFactory.X instead of XMLEncryptionFactory.DOM.
      String aliasName= provider.getProperty("Alg.Alias.XMLEncryptionFactory." + mechanismType);
      factoryClassName= provider.getProperty("XMLEncryptionFactory." + (aliasName != null ? aliasName : mechanismType));
      if (factoryClassName != null) {
        // First match wins; later providers are not consulted.
        break;
      }
    }

    if (factoryClassName == null) {
      // NoSuchMechanismException is unchecked and not an XMLEncryptionException, so it escapes the
      // catch blocks in getInstance and reaches the caller unwrapped.
      throw new NoSuchMechanismException("Cannot find " + mechanismType + " mechanism type.");
    }

    try {
      // We need the classloader of the provider to load the service implementation
      ClassLoader classloader=provider.getClass().getClassLoader();
      Class factoryClass;
      // A null loader means the provider came from the bootstrap loader; Class.forName then uses
      // this class's own loader.
      if (classloader!=null)
        // Load the class with the provider classloader
         factoryClass= classloader.loadClass(factoryClassName);
      else
        // Use Class.forName for system classes!
        factoryClass= Class.forName(factoryClassName);
      // Needs an accessible no-argument constructor; a configured class that is not a subclass
      // fails this cast with ClassCastException.
      XMLEncryptionFactory f= (XMLEncryptionFactory) factoryClass.newInstance();
      // Set after construction because the constructor takes no arguments.
      f.mechanismType= mechanismType;
      f.provider= provider;
      return f;
    }
    catch (ClassCastException cce) {
      // Every loading failure is wrapped in XMLEncryptionException, which getInstance rewraps as
      // NoSuchMechanismException with this as cause.
      throw new XMLEncryptionException("Class '" + factoryClassName + "' configured for XMLEncryptionFactory (provider: " + provider.getName() + ") is not a XMLEncryptionFactory.", cce);
    }
    catch (ClassNotFoundException cnfe) {
      throw new XMLEncryptionException("Class '" + factoryClassName + "' configured for XMLEncryptionFactory (provider: " + provider.getName() + ") cannot be found.", cnfe);
    }
    catch (InstantiationException ie) {
      throw new XMLEncryptionException("Class '" + factoryClassName + "' configured for XMLEncryptionFactory (provider: " + provider.getName() + ") cannot be instantiated.", ie);
    }
    catch (IllegalAccessException iae) {
      throw new XMLEncryptionException("Class '" + factoryClassName + "' configured for XMLEncryptionFactory (provider: " + provider.getName() + ") cannot be accessed.", iae);
    }
    catch (SecurityException se) {
      throw new XMLEncryptionException("Class '" + factoryClassName + "' configured for XMLEncryptionFactory (provider: " + provider.getName() + ") cannot be accessed.", se);
    }
  }

  /**
   * Returns an XMLEncryptionFactory that supports the specified mechanism type.
   * 
   * <p>It traverses the list of registered security Providers, starting with
   * the most preferred <code>Provider</code>, and instantiates the
   * XMLEncryptionFactory class configured by the first Provider that supports
   * the specified mechanism.
   * 
   * <p> Note that the list of registered providers may be retrieved via the
   * <code>Security.getProviders()</code> method.
   * 
   * @param mechanismType the type of XMLEncryptionFactory (eg. "DOM")
   * @return a new XMLEncryptionFactory object
   * @throws NoSuchMechanismException if an XMLEncryptionFactory that
   *           supports the specified mechanism type is not available from any
   *           provider
   * @throws NullPointerException if mechanism type is <code>null</code>
   */
  public static XMLEncryptionFactory getInstance(String mechanismType) throws NoSuchMechanismException
  {
    // Checked here because findFactory would otherwise build property keys ending in "null".
    if (mechanismType == null) {
      throw new NullPointerException("mechanismType cannot be null");
    }
    try {
      // A null provider tells findFactory to search every installed provider.
      return findFactory(mechanismType, null);
    }
    catch (XMLEncryptionException e) {
      throw new NoSuchMechanismException("Cannot find " + mechanismType + " mechanism type.", e);
    }
  }
  
  /**
   * Returns an XMLEncryptionFactory that supports the specified mechanism type.
   * 
   * <p>The XMLEncryptionFactory class configured by the specified Provider
   * object is instantiated. Note that the specified Provider object does not
   * have to be registered in the provider list.
   * 
   * @param mechanismType the type of XMLEncryptionFactory (eg. "DOM")
   * @param provider a Provider object
   * @return a new XMLEncryptionFactory object
   * @throws NoSuchMechanismException if an XMLEncryptionFactory that
   *           supports the specified mechanism type is not available from the
   *           specified Provider object
   * @throws NullPointerException if mechanism type or provider is
   *           <code>null</code>
   */
  public static XMLEncryptionFactory getInstance(String mechanismType, Provider provider) throws NoSuchMechanismException
  {
    if (mechanismType == null) {
      throw new NullPointerException("mechanismType cannot be null");
    }
    if (provider == null) {
      throw new NullPointerException("provider cannot be null");
    }
    try {
      // Only this provider is searched; it need not be registered with Security.
      return findFactory(mechanismType, provider);
    }
    catch (XMLEncryptionException e) {
      throw new NoSuchMechanismException("Cannot find " + mechanismType + " mechanism type.", e);
    }
  }
  
  /**
   * Returns an XMLEncryptionFactory that supports the specified mechanism type.
   * 
   * <p>The XMLEncryptionFactory class configured by the registered Provider
   * named <code>providerName</code> is instantiated.
   * 
   * @param mechanismType the type of XMLEncryptionFactory (eg. "DOM")
   * @param providerName the name of the Provider object
   * @return a new XMLEncryptionFactory object
   * @throws NoSuchMechanismException if an XMLEncryptionFactory that
   *           supports the specified mechanism type is not available from the
   *           specified Provider object
   * @throws NoSuchProviderException if no provider with the given name is
   *           registered
   * @throws NullPointerException if mechanism type or provider is
   *           <code>null</code>
   */
  public static XMLEncryptionFactory getInstance(String mechanismType, String providerName) throws NoSuchMechanismException, NoSuchProviderException
  {
    if (mechanismType == null) {
      throw new NullPointerException("mechanismType cannot be null");
    }

    if (providerName == null) {
      throw new NullPointerException("provider cannot be null");
    }

    // Returns null when no installed provider has this name.
    Provider provider= Security.getProvider(providerName);

    if (provider == null) {
      // Thrown before any mechanism lookup, so a missing provider is told apart from a missing
      // mechanism.
      throw new NoSuchProviderException("cannot find provider named " + providerName);
    }

    try {
      return findFactory(mechanismType, provider);
    }
    catch (XMLEncryptionException e) {
      throw new NoSuchMechanismException("Cannot find " + mechanismType + " mechanism type.", e);
    }
  }
  
  /**
   * Loads the hard-coded class iaik.xml.crypto.enc.XMLEncryptionFactory,
   * which should provide a functional XMLEncryptionFactory implementation.
   * 
   * @return A functional version of the XMLEncryptionFactory.
   * @throws RuntimeException If the class could not be found or instantiated.
   */
  public static XMLEncryptionFactory getInstance() throws NoSuchMechanismException
  {
    // Bypasses provider lookup and loads one fixed class name, so getMechanismType and getProvider
    // return null on the result.
    try {
      return (XMLEncryptionFactory) (Class.forName(
          "iaik.xml.crypto.enc.XMLEncryptionFactory").newInstance());
    }
    catch (ClassNotFoundException e) {
      // Each failure becomes an unchecked RuntimeException with a fixed message.
      throw new RuntimeException(
              "could not find implementation of XMLEncryptionFactory");
    }
    catch (InstantiationException e) {
      throw new RuntimeException(
              "Error when instantiating XMLEncryptionFactory");
    }
    catch (IllegalAccessException e) {
      throw new RuntimeException(
              "Error when instantiating XMLEncryptionFactory");
    }
  }

  /**
   * Returns the mechanism type of this <code>XMLEncryptionFactory</code>.
   * 
   * @return the mechanism type of this <code>XMLEncryptionFactory</code>
   */
  public final String getMechanismType()
  {
    // Null for factories obtained through the no-argument getInstance.
    return mechanismType;
  }
  
  /**
   * Returns the provider of this <code>XMLEncryptionFactory</code>.
   * 
   * @return the provider of this <code>XMLEncryptionFactory</code>
   */
  public final Provider getProvider()
  {
    // Null for the no-argument getInstance; otherwise the provider whose entry matched.
    return this.provider;
  }
  
}
