/*
 * Checks the encryption factory and holds the helpers the other encryption tests import
 * statically. These are the shared FACTORY, a namespace-aware parser, a serializer, an AES key
 * generator and a lookup for the first EncryptedData. decrypt() serializes and reparses a document
 * before unmarshalling, so the round trips test what actually goes to XML. The tests cover
 * provider lookup, in-place element and content encryption, octet streams inserted at a chosen
 * place, EncryptionProperties, and the errors for unknown algorithms, wrong parameters and foreign
 * elements.
 */
package iaik.xml.crypto.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.xml.crypto.XSecProvider;
import iaik.xml.crypto.utils.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.util.Collections;

import javax.crypto.KeyGenerator;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.NoSuchMechanismException;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.KeyName;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.EncryptionProperty;
import javax.xml.crypto.enc.ToBeEncrypted;
import javax.xml.crypto.enc.ToBeEncryptedOctetStream;
import javax.xml.crypto.enc.dom.DOMDecryptContext;
import javax.xml.crypto.enc.dom.DOMEncryptContext;
import javax.xml.crypto.enc.dom.DOMToBeEncryptedXML;
import javax.xml.crypto.enc.spec.RSAOAEPParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The factory, EncryptedData with a secret key, and EncryptionProperties.
 */
public class XMLEncryptionFactoryTest
{

  /**
   * Obtained with the no-argument getInstance, independent of the provider that
   * findsTheFactoryThroughTheProvider registers and removes.
   */
  static final javax.xml.crypto.enc.XMLEncryptionFactory FACTORY= javax.xml.crypto.enc.XMLEncryptionFactory.getInstance();

  static Document parse(String xml) throws Exception
  {
    DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
    // Namespace awareness is required, or getElementsByTagNameNS lookups of xenc elements find
    // nothing.
    dbf.setNamespaceAware(true);
    return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
  }

  static String serialize(Document document) throws Exception
  {
    ByteArrayOutputStream os= new ByteArrayOutputStream();
    // The identity transformer writes XML in its default UTF-8 encoding, which the decoding here
    // matches.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(os));
    return os.toString("UTF-8");
  }

  static Key aesKey(int size) throws Exception
  {
    KeyGenerator keyGenerator= KeyGenerator.getInstance("AES");
    keyGenerator.init(size);
    return keyGenerator.generateKey();
  }

  static Element encryptedData(Document document)
  {
    // Returns null when the document holds no EncryptedData.
    return (Element) document.getElementsByTagNameNS(EncryptedType.XMLNS, "EncryptedData").item(0);
  }

  /**
   * Unmarshals the first EncryptedData of the document and decrypts it with the key.
   */
  static String decrypt(Document document, Key key) throws Exception
  {
    DOMDecryptContext context= new DOMDecryptContext(key, encryptedData(parse(serialize(document))));
    return new String(Debug.readAll(FACTORY.unmarshalEncryptedType(context).decrypt(context)), "UTF-8");
  }

  @Test
  public void findsTheFactoryThroughTheProvider() throws Exception
  {
    XSecProvider provider= new XSecProvider();
    // Registered only for this test and removed in finally, so other tests see the provider list
    // unchanged.
    Security.addProvider(provider);
    try {
      // assertSame proves the DOM factory comes from this registered instance, not merely from an
      // equal provider.
      assertSame(provider, javax.xml.crypto.enc.XMLEncryptionFactory.getInstance("DOM").getProvider());
      // The unqualified name resolves to the XMLEncryptionFactory class in this test's own
      // package, and the factory object must be an instance of it.
      assertTrue(javax.xml.crypto.enc.XMLEncryptionFactory.getInstance("DOM", provider) instanceof XMLEncryptionFactory);
      // Lookup by provider name requires the provider to be named "XSec", the same name
      // removeProvider uses.
      assertEquals("DOM", javax.xml.crypto.enc.XMLEncryptionFactory.getInstance("DOM", "XSec").getMechanismType());
      try {
        // A mechanism the provider doesn't offer gives NoSuchMechanismException; an unknown
        // provider name gives NoSuchProviderException.
        javax.xml.crypto.enc.XMLEncryptionFactory.getInstance("SAX", provider);
        fail();
      }
      catch (NoSuchMechanismException e) {
      }
      try {
        javax.xml.crypto.enc.XMLEncryptionFactory.getInstance("DOM", "None");
        fail();
      }
      catch (NoSuchProviderException e) {
      }
    }
    finally {
      Security.removeProvider("XSec");
    }
  }

  @Test
  public void encryptsAnElementInPlaceAndDecryptsIt() throws Exception
  {
    Document document= parse("<a><b x='1'>secret</b><c/></a>");
    Key key= aesKey(128);
    KeyInfoFactory kif= KeyInfoFactory.getInstance("DOM");
    FACTORY.newEncryptedData(new DOMToBeEncryptedXML((Element) document.getElementsByTagName("b").item(0), null), 
        FACTORY.newEncryptionMethod(EncryptionMethod.AES128_CBC, null, null), 
        kif.newKeyInfo(Collections.singletonList(kif.newKeyName("k"))), null, "ed").encrypt(new DOMEncryptContext(key));
    Element encryptedData= encryptedData(document);
    assertEquals("a", encryptedData.getParentNode().getNodeName());
    assertEquals("c", encryptedData.getNextSibling().getNodeName());
    assertEquals(EncryptedType.ELEMENT, encryptedData.getAttribute("Type"));
    // A result of -1 shows the plain text no longer appears anywhere in the serialized document.
    assertEquals(-1, serialize(document).indexOf("secret"));
    // Decrypting an ELEMENT type yields b serialized with its attribute, in double quotes.
    assertEquals("<b x=\"1\">secret</b>", decrypt(document, key));
    // Unmarshalled from the in-memory element, without reparsing, to read the Id and KeyName.
    DOMDecryptContext context= new DOMDecryptContext(key, encryptedData);
    EncryptedType unmarshalled= FACTORY.unmarshalEncryptedType(context);
    assertEquals("ed", unmarshalled.getId());
    assertEquals("k", ((KeyName) unmarshalled.getKeyInfo().getContent().get(0)).getName());
  }

  @Test
  public void encryptsTheContentOfAnElementCanonicalized() throws Exception
  {
    Document document= parse("<a><b y='2'   x='1'/>text</a>");
    Key key= aesKey(256);
    CanonicalizationMethod c14n= FACTORY.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, null);
    // Passing a node list makes the data CONTENT: both children of a, the element b and the text,
    // are encrypted and replaced by one EncryptedData.
    FACTORY.newEncryptedData(new DOMToBeEncryptedXML(document.getDocumentElement().getChildNodes(), c14n), 
        FACTORY.newEncryptionMethod(EncryptionMethod.AES256_CBC, null, null), null, null, null).encrypt(new DOMEncryptContext(key));
    assertEquals(1, document.getDocumentElement().getChildNodes().getLength());
    assertEquals(EncryptedType.CONTENT, encryptedData(document).getAttribute("Type"));
    // Inclusive canonicalization sorts the attributes, collapses the extra spaces and writes the
    // empty b as a start and end tag, hence this exact text.
    assertEquals("<b x=\"1\" y=\"2\"></b>text", decrypt(document, key));
  }

  @Test
  public void encryptsAnOctetStreamIntoAParent() throws Exception
  {
    Document document= parse("<a><z/></a>");
    // A DESede key matches TRIPLEDES_CBC.
    Key key= KeyGenerator.getInstance("DESede").generateKey();
    ToBeEncrypted octets= new ToBeEncryptedOctetStream(new ByteArrayInputStream("plain octets".getBytes("UTF-8")), 
        "urn:type", "text/plain", "urn:encoding");
    Element z= (Element) document.getElementsByTagName("z").item(0);
    FACTORY.newEncryptedData(octets, FACTORY.newEncryptionMethod(EncryptionMethod.TRIPLEDES_CBC, null, null), null, null, null)
        .encrypt(new DOMEncryptContext(key, document.getDocumentElement(), z));
    assertSame(z, encryptedData(document).getNextSibling());
    assertEquals("plain octets", decrypt(document, key));
    EncryptedType unmarshalled= FACTORY.unmarshalEncryptedType(new DOMDecryptContext(key, encryptedData(document)));
    // Type, MimeType and Encoding from the ToBeEncryptedOctetStream are read back unchanged after
    // marshalling.
    assertEquals("urn:type", unmarshalled.getType());
    assertEquals("text/plain", unmarshalled.getMimeType());
    assertEquals("urn:encoding", unmarshalled.getEncoding());
  }

  @Test
  public void readsBackEncryptionProperties() throws Exception
  {
    Document document= parse("<a><time>2026-12-12</time></a>");
    Key key= aesKey(192);
    // The property's content is the first child of a, wrapped as a DOMStructure. Its target refers
    // to the EncryptedData's Id "ed", and xml:lang is carried as an other attribute.
    EncryptionProperty property= FACTORY.newEncryptionProperty(
        Collections.singletonList(new DOMStructure(document.getDocumentElement().getFirstChild())), "#ed", "p1", 
        Collections.singletonMap("xml:lang", "en"));
    InputStream plain= new ByteArrayInputStream(new byte[] { 1, 2, 3 });
    FACTORY.newEncryptedData(new ToBeEncryptedOctetStream(plain), FACTORY.newEncryptionMethod(EncryptionMethod.AES192_CBC, null, null), 
        null, FACTORY.newEncryptionProperties(Collections.singletonList(property), "ps"), "ed")
        .encrypt(new DOMEncryptContext(key, document.getDocumentElement()));
    // Reparsed so the properties are read from the serialized XML.
    DOMDecryptContext context= new DOMDecryptContext(key, encryptedData(parse(serialize(document))));
    EncryptedType unmarshalled= FACTORY.unmarshalEncryptedType(context);
    assertArrayEquals(new byte[] { 1, 2, 3 }, Debug.readAll(unmarshalled.decrypt(context)));
    assertEquals("ps", unmarshalled.getEncryptionProperties().getId());
    EncryptionProperty read= (EncryptionProperty) unmarshalled.getEncryptionProperties().getProperties().get(0);
    assertEquals("#ed", read.getTarget());
    assertEquals("p1", read.getId());
    assertEquals("en", read.getOtherAttributes().get("xml:lang"));
    assertEquals("2026-12-12", ((DOMStructure) read.getContent().get(0)).getNode().getTextContent());
  }

  @Test
  public void refusesUnknownAlgorithmsParametersAndElements() throws Exception
  {
    try {
      // An identifier in the xenc namespace that the factory does not support throws
      // NoSuchAlgorithmException at construction.
      FACTORY.newEncryptionMethod(EncryptedType.XMLNS + "rc4", null, null);
      fail();
    }
    catch (NoSuchAlgorithmException e) {
    }
    try {
      // A supported algorithm with a parameter spec meant for RSA-OAEP throws
      // InvalidAlgorithmParameterException.
      FACTORY.newEncryptionMethod(EncryptionMethod.AES128_CBC, null, new RSAOAEPParameterSpec(
          javax.xml.crypto.dsig.XMLSignatureFactory.getInstance("DOM").newDigestMethod(
              javax.xml.crypto.dsig.DigestMethod.SHA1, null)));
      fail();
    }
    catch (InvalidAlgorithmParameterException e) {
    }
    try {
      // An element with the right local name but no namespace is refused with MarshalException.
      FACTORY.unmarshalEncryptedType(new DOMDecryptContext(aesKey(128), parse("<EncryptedData/>").getDocumentElement()));
      fail();
    }
    catch (MarshalException e) {
    }
  }

}
