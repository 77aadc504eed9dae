/*
 * Implements the encryption factory's creation methods by handing their arguments to this
 * package's implementation classes, and turns a DOM element back into an EncryptedData or
 * EncryptedKey. Canonicalization methods come from the JDK's DOM XMLSignatureFactory instead. The
 * overloads without a CipherReference pass null for it. unmarshalEncryptedType picks the class by
 * namespace and local name, then lets the new object read the element through the context.
 */
package iaik.xml.crypto.enc;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.enc.CipherReference;
import javax.xml.crypto.enc.DataReference;
import javax.xml.crypto.enc.EncryptedData;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.EncryptionProperties;
import javax.xml.crypto.enc.EncryptionProperty;
import javax.xml.crypto.enc.KeyReference;
import javax.xml.crypto.enc.ToBeEncrypted;
import javax.xml.crypto.enc.ToBeEncryptedKey;
import javax.xml.crypto.enc.XMLDecryptContext;
import javax.xml.crypto.enc.dom.DOMDecryptContext;
import javax.xml.crypto.enc.keyinfo.AgreementMethod;
import javax.xml.crypto.enc.keyinfo.EncryptedKey;
import javax.xml.crypto.enc.spec.AgreementMethodParameterSpec;
import javax.xml.crypto.enc.spec.EncryptionMethodParameterSpec;

import org.w3c.dom.Element;

/**
 * The DOM XMLEncryptionFactory: creates the XML Encryption structures and unmarshals
 * EncryptedData and EncryptedKey elements.
 */
public class XMLEncryptionFactory extends javax.xml.crypto.enc.XMLEncryptionFactory
{

  /**
   * Holds no state; each method builds its result from its arguments.
   */
  public XMLEncryptionFactory()
  {
  }

  public AgreementMethod newAgreementMethod(String algorithm, byte[] kaNonce, XMLStructure originatorKeyInfo, 
      XMLStructure recipientKeyInfo, AgreementMethodParameterSpec params) throws NoSuchAlgorithmException
  {
    // The declared NoSuchAlgorithmException can only come from AgreementMethodImpl's constructor.
    return new AgreementMethodImpl(algorithm, kaNonce, originatorKeyInfo, recipientKeyInfo, params);
  }

  public CanonicalizationMethod newCanonicalizationMethod(String canonicalizationAlgorithm, C14NMethodParameterSpec params) 
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
  {
    // Delegates to the JDK DOM signature factory, so the supported canonicalization URIs are the
    // JDK's.
    return XMLSignatureFactory.getInstance("DOM").newCanonicalizationMethod(canonicalizationAlgorithm, params);
  }

  public CipherReference newCipherReference(String uri, List transforms)
  {
    return new CipherReferenceImpl(uri, transforms);
  }

  public DataReference newDataReference(String uri, List transforms)
  {
    return new DataReferenceImpl(uri, transforms);
  }

  public EncryptedData newEncryptedData(ToBeEncrypted toBeEncrypted, EncryptionMethod encryptionMethod, KeyInfo keyInfo, 
      EncryptionProperties encryptionProperties, String id)
  {
    // Same as the six-argument form with a null CipherReference.
    return newEncryptedData(toBeEncrypted, encryptionMethod, keyInfo, encryptionProperties, id, null);
  }

  public EncryptedData newEncryptedData(ToBeEncrypted toBeEncrypted, EncryptionMethod encryptionMethod, KeyInfo keyInfo, 
      EncryptionProperties encryptionProperties, String id, CipherReference cipherReference)
  {
    return new EncryptedDataImpl(toBeEncrypted, encryptionMethod, keyInfo, encryptionProperties, id, cipherReference);
  }

  public EncryptedKey newEncryptedKey(ToBeEncryptedKey toBeEncryptedKey, EncryptionMethod encryptionMethod, KeyInfo keyInfo, 
      EncryptionProperties encryptionProperties, List referenceList, String recipient, String type, String id)
  {
    // Same as the nine-argument form with a null CipherReference.
    return newEncryptedKey(toBeEncryptedKey, encryptionMethod, keyInfo, encryptionProperties, referenceList, recipient, type, id, null);
  }

  public EncryptedKey newEncryptedKey(ToBeEncryptedKey toBeEncryptedKey, EncryptionMethod encryptionMethod, KeyInfo keyInfo, 
      EncryptionProperties encryptionProperties, List referenceList, String recipient, String type, String id, 
      CipherReference cipherReference)
  {
    return new EncryptedKeyImpl(toBeEncryptedKey, encryptionMethod, keyInfo, encryptionProperties, referenceList, recipient, 
        type, id, cipherReference);
  }

  public EncryptionMethod newEncryptionMethod(String algorithm, Integer keySize, EncryptionMethodParameterSpec params) 
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
  {
    // EncryptionMethodImpl throws for an unknown URI, or for parameters other than an
    // RSAOAEPParameterSpec used with RSA-OAEP.
    return new EncryptionMethodImpl(algorithm, keySize, params);
  }

  public EncryptionProperties newEncryptionProperties(List list, String id)
  {
    return new EncryptionPropertiesImpl(list, id);
  }

  public EncryptionProperty newEncryptionProperty(List list, String target, String id, Map otherAttributes)
  {
    return new EncryptionPropertyImpl(list, target, id, otherAttributes);
  }

  public KeyReference newKeyReference(String uri, List transforms)
  {
    return new KeyReferenceImpl(uri, transforms);
  }

  /**
   * Unmarshals the EncryptedData or EncryptedKey element of a DOMDecryptContext.
   */
  public EncryptedType unmarshalEncryptedType(XMLDecryptContext xmlDecryptContext) throws MarshalException
  {
    // Any context other than a DOMDecryptContext fails with ClassCastException; despite the
    // getter's name, the element may also be an EncryptedKey.
    Element element= ((DOMDecryptContext) xmlDecryptContext).getEncryptedData();
    EncryptedTypeImpl encryptedType;
    // An element outside the xenc namespace, including one with no namespace at all, falls through
    // to the exception.
    if (!EncryptedType.XMLNS.equals(element.getNamespaceURI())) {
      encryptedType= null;
    }
    else if ("EncryptedData".equals(element.getLocalName())) {
      encryptedType= new EncryptedDataImpl(element);
    }
    else if ("EncryptedKey".equals(element.getLocalName())) {
      encryptedType= new EncryptedKeyImpl(element);
    }
    else {
      // Any other xenc element, such as xenc:EncryptionMethod, is rejected too.
      encryptedType= null;
    }
    if (encryptedType == null) {
      // The message uses the qualified node name, for example ds:Signature for a signature
      // element.
      throw new MarshalException("Neither EncryptedData nor EncryptedKey: " + element.getNodeName());
    }
    // Reads the element's content into the new object, using the same context.
    encryptedType.unmarshal((DOMCryptoContext) xmlDecryptContext);
    return encryptedType;
  }

  public boolean isFeatureSupported(String feature)
  {
    // Reports every feature URI as unsupported.
    return false;
  }

}
