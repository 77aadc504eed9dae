/*
 * Demonstrates a round trip of element encryption with key transport. A random AES-128 content key
 * encrypts one element, and that key is itself encrypted with RSA-OAEP for a fresh RSA-2048 pair
 * and carried in the EncryptedData's KeyInfo. The document is printed after encryption. The
 * EncryptedData is then unmarshalled and decrypted with only the private key, and the plain text
 * is printed.
 */
package iaik.xml.crypto.enc;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.Debug;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.util.Collections;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.ToBeEncryptedKey;
import javax.xml.crypto.enc.dom.DOMDecryptContext;
import javax.xml.crypto.enc.dom.DOMEncryptContext;
import javax.xml.crypto.enc.dom.DOMToBeEncryptedXML;
import javax.xml.crypto.enc.keyinfo.EncryptedKey;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Encrypts the first element of the given name in an XML file with a fresh AES key that travels in
 * an EncryptedKey for a fresh RSA key pair, prints the document, then decrypts the EncryptedData
 * with the private key alone and prints the result.
 * <p>Usage: Example file.xml elementName
 */
public class Example
{

  public static void main(String[] args) throws Exception
  {
    // Registers the provider before the factory lookup so that a "DOM" XMLEncryptionFactory can be
    // found.
    Security.addProvider(new XSecProvider());
    javax.xml.crypto.enc.XMLEncryptionFactory factory= javax.xml.crypto.enc.XMLEncryptionFactory.getInstance("DOM");
    DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed for the later lookup of EncryptedData by namespace URI.
    dbf.setNamespaceAware(true);
    Document document= dbf.newDocumentBuilder().parse(args[0]);
    // Matches the tag name as written, including any prefix; if nothing matches, element is null.
    Element element= (Element) document.getElementsByTagName(args[1]).item(0);

    KeyGenerator keyGenerator= KeyGenerator.getInstance("AES");
    keyGenerator.init(128);
    SecretKey contentKey= keyGenerator.generateKey();
    KeyPairGenerator keyPairGenerator= KeyPairGenerator.getInstance("RSA");
    keyPairGenerator.initialize(2048);
    KeyPair recipient= keyPairGenerator.generateKeyPair();

    // No OAEP parameters are given, so the RSA cipher uses a SHA-1 digest and the default label.
    // The key carries the Recipient value "recipient".
    EncryptedKey encryptedKey= factory.newEncryptedKey(new ToBeEncryptedKey(contentKey), 
        factory.newEncryptionMethod(EncryptionMethod.RSA_OAEP, null, null), null, null, null, "recipient", null, null);
    // The EncryptedKey is encrypted with the public key before it is placed in the KeyInfo of the
    // EncryptedData.
    encryptedKey.encrypt(new DOMEncryptContext(recipient.getPublic()));
    KeyInfoFactory kif= KeyInfoFactory.getInstance("DOM");
    factory.newEncryptedData(new DOMToBeEncryptedXML(element, null), 
        factory.newEncryptionMethod(EncryptionMethod.AES128_CBC, null, null), 
        kif.newKeyInfo(Collections.singletonList(encryptedKey)), null, null).encrypt(new DOMEncryptContext(contentKey));
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(System.out));
    System.out.println();

    // Takes the first xenc:EncryptedData in the document, which is the one just written.
    Element encryptedData= (Element) document.getElementsByTagNameNS(EncryptedType.XMLNS, "EncryptedData").item(0);
    // Only the private key is supplied, so the content key must be recovered from the EncryptedKey
    // inside the KeyInfo.
    DOMDecryptContext context= new DOMDecryptContext(recipient.getPrivate(), encryptedData);
    EncryptedType decrypted= factory.unmarshalEncryptedType(context);
    // The decrypted stream is read in full and its bytes are shown as UTF-8 text.
    System.out.println(new String(Debug.readAll(decrypted.decrypt(context)), "UTF-8"));
  }

}
