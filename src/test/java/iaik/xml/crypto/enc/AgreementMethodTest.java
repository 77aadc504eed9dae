/*
 * Checks Diffie-Hellman key agreement in XML encryption in two ways: the agreed key encrypts an
 * element directly, or it wraps a content key inside an EncryptedKey. The static block builds
 * three key pairs in one group. agreement() builds the AgreementMethod KeyInfo, encryptElement()
 * encrypts with an originator-side selector, and decrypt() reads the result with a recipient-side
 * selector. Each document is serialized and parsed again before decryption, so only what was
 * written to XML is used.
 */
package iaik.xml.crypto.enc;

import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.FACTORY;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.aesKey;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.encryptedData;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.parse;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.serialize;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import iaik.xml.crypto.utils.Debug;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import javax.crypto.interfaces.DHPublicKey;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.ToBeEncryptedKey;
import javax.xml.crypto.enc.XMLEncryptionException;
import javax.xml.crypto.enc.dom.DOMDecryptContext;
import javax.xml.crypto.enc.dom.DOMEncryptContext;
import javax.xml.crypto.enc.dom.DOMToBeEncryptedXML;
import javax.xml.crypto.enc.keyinfo.AgreementMethod;
import javax.xml.crypto.enc.keyinfo.EncryptedKey;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Key agreement with Diffie-Hellman between an originator and a recipient.
 */
public class AgreementMethodTest
{

  static final KeyInfoFactory KIF= KeyInfoFactory.getInstance("DOM");

  static final KeyPair ORIGINATOR, RECIPIENT, OTHER;

  static {
    try {
      KeyPairGenerator generator= KeyPairGenerator.getInstance("DH");
      generator.initialize(2048);
      ORIGINATOR= generator.generateKeyPair();
      // Reusing the originator's group parameters puts all three pairs in one group, as agreement
      // between any two of them needs.
      generator.initialize(((DHPublicKey) ORIGINATOR.getPublic()).getParams());
      RECIPIENT= generator.generateKeyPair();
      OTHER= generator.generateKeyPair();
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Gives the own key for the KeyInfo holding the AgreementMethod, the other party's for a KeyName.
   */
  static KeySelector keySelector(final Key own, final Key other)
  {
    return new KeySelector() {
      public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
      {
        // Decides on the first content item only, so a KeyInfo with empty content throws; purpose,
        // method and context are ignored.
        final Key key= (keyInfo.getContent().get(0) instanceof KeyName) ? other : own;
        return new KeySelectorResult() {
          public Key getKey()
          {
            return key;
          }
        };
      }
    };
  }

  static KeyInfo agreement() throws Exception
  {
    // The nonce and both KeyNames are checked after a round trip in agreesTheContentKey. The
    // KeyNames are what steer keySelector to the other party's key.
    AgreementMethod agreementMethod= FACTORY.newAgreementMethod(AgreementMethod.DH, new byte[] { 7, 7 }, 
        KIF.newKeyInfo(Collections.singletonList(KIF.newKeyName("originator"))), 
        KIF.newKeyInfo(Collections.singletonList(KIF.newKeyName("recipient"))), null);
    return KIF.newKeyInfo(Collections.singletonList(agreementMethod));
  }

  static Document encryptElement(KeyInfo keyInfo, DOMEncryptContext context) throws Exception
  {
    Document document= parse("<a><b>secret</b></a>");
    FACTORY.newEncryptedData(new DOMToBeEncryptedXML((Element) document.getElementsByTagName("b").item(0), null), 
        FACTORY.newEncryptionMethod(EncryptionMethod.AES128_CBC, null, null), keyInfo, null, null).encrypt(context);
    // Reparsing drops the in-memory tree, so decryption sees only the serialized XML.
    return parse(serialize(document));
  }

  static String decrypt(Document document, Key recipientKey) throws Exception
  {
    // On the recipient side the own key is the recipient's and the other party's public key is the
    // originator's, mirroring the encrypt-side selector.
    DOMDecryptContext context= new DOMDecryptContext(keySelector(recipientKey, ORIGINATOR.getPublic()), encryptedData(document));
    return new String(Debug.readAll(FACTORY.unmarshalEncryptedType(context).decrypt(context)), "UTF-8");
  }

  @Test
  public void agreesTheContentKey() throws Exception
  {
    // The originator encrypts with its private key and the recipient's public key; the agreed
    // secret serves as the AES-128 content key itself.
    Document document= encryptElement(agreement(), new DOMEncryptContext(keySelector(ORIGINATOR.getPrivate(), RECIPIENT.getPublic())));
    assertEquals("<b>secret</b>", decrypt(document, RECIPIENT.getPrivate()));
    // Unmarshalled without a selector, only to inspect the AgreementMethod inside the KeyInfo.
    EncryptedType encryptedData= FACTORY.unmarshalEncryptedType(new DOMDecryptContext(RECIPIENT.getPrivate(), encryptedData(document)));
    AgreementMethod agreementMethod= (AgreementMethod) encryptedData.getKeyInfo().getContent().get(0);
    assertEquals(AgreementMethod.DH, agreementMethod.getAlgorithm());
    assertArrayEquals(new byte[] { 7, 7 }, agreementMethod.getKANonce());
    assertEquals("originator", name(agreementMethod.getOriginatorKeyInfo()));
    assertEquals("recipient", name(agreementMethod.getRecipientKeyInfo()));
  }

  static String name(XMLStructure keyInfo)
  {
    return ((KeyName) ((KeyInfo) keyInfo).getContent().get(0)).getName();
  }

  @Test
  public void agreesAKeyEncryptionKey() throws Exception
  {
    Key contentKey= aesKey(128);
    // The AgreementMethod now sits in the EncryptedKey's KeyInfo, so the agreed secret is the
    // KW-AES128 key-encryption key. The EncryptedData is encrypted directly with the content key.
    EncryptedKey encryptedKey= FACTORY.newEncryptedKey(new ToBeEncryptedKey(contentKey), 
        FACTORY.newEncryptionMethod(EncryptionMethod.KW_AES128, null, null), agreement(), null, null, null, null, null);
    encryptedKey.encrypt(new DOMEncryptContext(keySelector(ORIGINATOR.getPrivate(), RECIPIENT.getPublic())));
    Document document= encryptElement(KIF.newKeyInfo(Collections.singletonList(encryptedKey)), new DOMEncryptContext(contentKey));
    assertEquals("<b>secret</b>", decrypt(document, RECIPIENT.getPrivate()));
    try {
      // OTHER shares the group but yields a different agreed secret with the originator's public
      // key, so unwrapping must throw XMLEncryptionException.
      decrypt(document, OTHER.getPrivate());
      fail();
    }
    catch (XMLEncryptionException e) {
    }
  }

  @Test(expected= NoSuchAlgorithmException.class)
  public void refusesAnotherAgreementAlgorithm() throws Exception
  {
    // An agreement algorithm other than DH is refused when the method is built, before any key is
    // touched.
    FACTORY.newAgreementMethod(EncryptedType.XMLNS + "ecdh", null, null, null, null);
  }

}
