/*
 * Checks EncryptedKey for RSA key transport (OAEP and PKCS#1 v1.5), for AES key wrap, and for a
 * key stored on its own. encrypt() builds the common layout: an EncryptedData whose KeyInfo
 * carries an EncryptedKey holding a fresh AES-128 content key. The tests decrypt it through
 * XMLEncryptionFactoryTest.decrypt, then unmarshal the EncryptedKey element itself to read back
 * its recipient, Id, reference list and method parameters.
 */
package iaik.xml.crypto.enc;

import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.FACTORY;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.aesKey;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.decrypt;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.parse;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.serialize;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import iaik.xml.crypto.utils.Debug;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.enc.DataReference;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.KeyReference;
import javax.xml.crypto.enc.ToBeEncryptedKey;
import javax.xml.crypto.enc.XMLEncryptionException;
import javax.xml.crypto.enc.dom.DOMDecryptContext;
import javax.xml.crypto.enc.dom.DOMEncryptContext;
import javax.xml.crypto.enc.dom.DOMToBeEncryptedXML;
import javax.xml.crypto.enc.keyinfo.EncryptedKey;
import javax.xml.crypto.enc.spec.RSAOAEPParameterSpec;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * EncryptedKey with key transport and key wrap, its ReferenceList and Recipient.
 */
public class EncryptedKeyTest
{

  /**
   * One 1024-bit RSA pair is shared by all tests; rsaKeyPair() is called again where an unrelated
   * pair is needed.
   */
  static final KeyPair RSA= rsaKeyPair();

  static KeyPair rsaKeyPair()
  {
    try {
      KeyPairGenerator generator= KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      return generator.generateKeyPair();
    }
    catch (Exception e) {
      // Wrapped unchecked so the method can serve the static field initializer, which cannot throw
      // checked exceptions.
      throw new RuntimeException(e);
    }
  }

  /**
   * Encrypts the element b with a fresh AES key that travels in an EncryptedKey encrypted with
   * keyEncryptionKey; returns the document.
   */
  static Document encrypt(EncryptionMethod keyMethod, Key keyEncryptionKey, List references) throws Exception
  {
    Document document= parse("<a><b>secret</b></a>");
    Key contentKey= aesKey(128);
    EncryptedKey encryptedKey= FACTORY.newEncryptedKey(new ToBeEncryptedKey(contentKey), keyMethod, null, null, references, 
        "bob", null, "ek");
    // Encrypted before the EncryptedData is built, so the KeyInfo carries a finished EncryptedKey;
    // recipient "bob" and Id "ek" are the values read back later.
    encryptedKey.encrypt(new DOMEncryptContext(keyEncryptionKey));
    FACTORY.newEncryptedData(new DOMToBeEncryptedXML((Element) document.getElementsByTagName("b").item(0), null), 
        FACTORY.newEncryptionMethod(EncryptionMethod.AES128_CBC, null, null), 
        KeyInfoFactory.getInstance("DOM").newKeyInfo(Collections.singletonList(encryptedKey)), null, "ed")
        .encrypt(new DOMEncryptContext(contentKey));
    return document;
  }

  @Test
  public void transportsTheContentKeyWithRsa() throws Exception
  {
    DigestMethod sha256= XMLSignatureFactory.getInstance("DOM").newDigestMethod(DigestMethod.SHA256, null);
    EncryptionMethod[] methods= { FACTORY.newEncryptionMethod(EncryptionMethod.RSA_OAEP, null, 
        new RSAOAEPParameterSpec(sha256, new byte[] { 9, 8 })), FACTORY.newEncryptionMethod(EncryptionMethod.RSA_1_5, null, null) };
    for (int i= 0; i < methods.length; i++) {
      // "#ek2" names no element in the document, yet decryption succeeds and the URI is read back
      // as stored.
      Document document= encrypt(methods[i], RSA.getPublic(), 
          Arrays.asList(new Object[] { FACTORY.newDataReference("#ed", null), FACTORY.newKeyReference("#ek2", null) }));
      assertEquals("<b>secret</b>", decrypt(document, RSA.getPrivate()));
      // The EncryptedKey is nested in the EncryptedData's KeyInfo; it is found by namespace and
      // name in a reparsed copy and unmarshalled directly.
      Element element= (Element) parse(serialize(document)).getElementsByTagNameNS(EncryptedType.XMLNS, "EncryptedKey").item(0);
      EncryptedKey encryptedKey= (EncryptedKey) FACTORY.unmarshalEncryptedType(new DOMDecryptContext(RSA.getPrivate(), element));
      assertEquals("bob", encryptedKey.getRecipient());
      assertEquals("ek", encryptedKey.getId());
      assertEquals("#ed", ((DataReference) encryptedKey.getReferenceList().get(0)).getURI());
      assertEquals("#ek2", ((KeyReference) encryptedKey.getReferenceList().get(1)).getURI());
      // Runs once per method in the loop, so both OAEP and v1.5 must round-trip their algorithm
      // identifier.
      assertEquals(methods[i].getAlgorithm(), encryptedKey.getEncryptionMethod().getAlgorithm());
    }
    // Built again without references to check that the OAEP digest method and parameter bytes
    // survive marshalling.
    Element element= (Element) parse(serialize(encrypt(methods[0], RSA.getPublic(), null)))
        .getElementsByTagNameNS(EncryptedType.XMLNS, "EncryptedKey").item(0);
    RSAOAEPParameterSpec spec= (RSAOAEPParameterSpec) FACTORY.unmarshalEncryptedType(
        new DOMDecryptContext(RSA.getPrivate(), element)).getEncryptionMethod().getParameterSpec();
    assertEquals(DigestMethod.SHA256, spec.getDigestMethod().getAlgorithm());
    assertArrayEquals(new byte[] { 9, 8 }, spec.getOAEPParams());
  }

  @Test
  public void wrapsTheContentKeyWithAes() throws Exception
  {
    Key keyEncryptionKey= aesKey(128);
    // KW-AES128 wraps the 128-bit content key under an AES key-encryption key; the same key
    // decrypts, since key wrap is symmetric.
    Document document= encrypt(FACTORY.newEncryptionMethod(EncryptionMethod.KW_AES128, null, null), keyEncryptionKey, null);
    assertEquals("<b>secret</b>", decrypt(document, keyEncryptionKey));
  }

  @Test
  public void decryptsAnEncryptedKeyPlacedOnItsOwn() throws Exception
  {
    Document document= parse("<a/>");
    Key key= aesKey(192);
    // With a parent, the EncryptedKey is marshalled as the first child of a, and OAEP is given no
    // parameter spec.
    FACTORY.newEncryptedKey(new ToBeEncryptedKey(key), FACTORY.newEncryptionMethod(EncryptionMethod.RSA_OAEP, null, null), 
        null, null, null, null, null, null).encrypt(new DOMEncryptContext(RSA.getPublic(), document.getDocumentElement()));
    DOMDecryptContext context= new DOMDecryptContext(RSA.getPrivate(), (Element) document.getDocumentElement().getFirstChild());
    // Decrypting an EncryptedKey yields the raw key octets, compared with the 24-byte encoding of
    // the AES-192 key.
    assertArrayEquals(key.getEncoded(), Debug.readAll(FACTORY.unmarshalEncryptedType(context).decrypt(context)));
  }

  @Test(expected= XMLEncryptionException.class)
  public void refusesAWrongPrivateKey() throws Exception
  {
    Document document= encrypt(FACTORY.newEncryptionMethod(EncryptionMethod.RSA_OAEP, null, null), RSA.getPublic(), null);
    // A private key from a freshly generated pair cannot undo the OAEP encryption, so decryption
    // throws XMLEncryptionException.
    decrypt(document, rsaKeyPair().getPrivate());
  }

}
