/*
 * Checks a CipherReference that points inside the same document. The cipher text is stored
 * base64-encoded as the text of element x, and two transforms, an XPath filter and a base64
 * decode, turn that text back into raw cipher octets. encrypt() writes such a document and
 * context() prepares a decrypt context that can resolve the reference. The tests check the written
 * structure, the round trip, the context limit on the number of transforms and the debug output of
 * each transform.
 */
package iaik.xml.crypto.enc;

import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.FACTORY;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.aesKey;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.encryptedData;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.parse;
import static iaik.xml.crypto.enc.XMLEncryptionFactoryTest.serialize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.xml.crypto.dsig.TransformImpl;
import iaik.xml.crypto.utils.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.util.Arrays;
import java.util.Base64;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.spec.XPathFilterParameterSpec;
import javax.xml.crypto.enc.EncryptedData;
import javax.xml.crypto.enc.EncryptedType;
import javax.xml.crypto.enc.EncryptionMethod;
import javax.xml.crypto.enc.ToBeEncryptedOctetStream;
import javax.xml.crypto.enc.dom.DOMDecryptContext;
import javax.xml.crypto.enc.dom.DOMEncryptContext;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * CipherReference with Transforms: the cipher text base64 in an element of the same document.
 */
public class CipherReferenceTest
{

  /**
   * Context property read on both unmarshal and encrypt; an Integer value caps how many transforms
   * a Transforms element may hold.
   */
  static final String MAX= "iaik.xml.crypto.dsig.TransformsType.maxNumOfTransforms";

  /**
   * Encrypts "plain" with a CipherReference to the element x, stores the cipher text there and
   * returns the document as read again.
   */
  static Document encrypt(Key key) throws Exception
  {
    Document document= parse("<a><x Id='cv'/></a>");
    EncryptedData encryptedData= FACTORY.newEncryptedData(new ToBeEncryptedOctetStream(new ByteArrayInputStream(
        "plain".getBytes("UTF-8"))), FACTORY.newEncryptionMethod(EncryptionMethod.AES128_CBC, null, null), null, null, null, 
        FACTORY.newCipherReference("#cv", Arrays.asList(new Object[] { 
            new TransformImpl(Transform.XPATH, new XPathFilterParameterSpec("self::text()[parent::x[@Id='cv']]")), 
            new TransformImpl(Transform.BASE64, null) })));
    // The EncryptedData is marshalled under the root element with no CipherValue. getCipherText
    // supplies the octets the caller must place where the reference points.
    encryptedData.encrypt(new DOMEncryptContext(key, document.getDocumentElement()));
    document.getElementsByTagName("x").item(0).setTextContent(
        Base64.getEncoder().encodeToString(Debug.readAll(encryptedData.getCipherText())));
    return parse(serialize(document));
  }

  static DOMDecryptContext context(Document document, Key key)
  {
    DOMDecryptContext context= new DOMDecryptContext(key, encryptedData(document));
    // After reparsing, Id is a plain attribute, so it is registered as an ID here or "#cv" would
    // not resolve.
    context.setIdAttributeNS((Element) document.getElementsByTagName("x").item(0), null, "Id");
    return context;
  }

  @Test
  public void writesTheCipherReferenceWithItsTransforms() throws Exception
  {
    Document document= encrypt(aesKey(128));
    Element reference= (Element) document.getElementsByTagNameNS(EncryptedType.XMLNS, "CipherReference").item(0);
    assertEquals("#cv", reference.getAttribute("URI"));
    // The Transforms element is the reference's first child and is in the xenc namespace, while
    // its Transform children are in the signature namespace.
    Element transforms= (Element) reference.getFirstChild();
    assertEquals(EncryptedType.XMLNS, transforms.getNamespaceURI());
    assertEquals(2, transforms.getElementsByTagNameNS(javax.xml.crypto.dsig.XMLSignature.XMLNS, "Transform").getLength());
    assertEquals(0, document.getElementsByTagNameNS(EncryptedType.XMLNS, "CipherValue").getLength());
    // A 16-byte IV followed by the 5 bytes of "plain" padded to one 16-byte AES block gives 32
    // bytes.
    assertEquals(32, Base64.getDecoder().decode(document.getElementsByTagName("x").item(0).getTextContent()).length);
  }

  @Test
  public void decryptsTheDataTheReferenceAndTransformsGive() throws Exception
  {
    Key key= aesKey(128);
    DOMDecryptContext context= context(encrypt(key), key);
    EncryptedType encryptedData= FACTORY.unmarshalEncryptedType(context);
    assertEquals(2, ((javax.xml.crypto.enc.CipherReference) encryptedData.getCipherData()).getTransforms().size());
    assertEquals("plain", new String(Debug.readAll(encryptedData.decrypt(context)), "UTF-8"));
  }

  @Test
  public void limitsTheNumberOfTransforms() throws Exception
  {
    Key key= aesKey(128);
    DOMDecryptContext context= context(encrypt(key), key);
    // The stored reference has two transforms, one over the limit of 1, so unmarshalling throws
    // MarshalException.
    context.setProperty(MAX, new Integer(1));
    try {
      FACTORY.unmarshalEncryptedType(context);
      fail();
    }
    catch (MarshalException e) {
    }
    DOMEncryptContext encryptContext= new DOMEncryptContext(key, parse("<a/>").getDocumentElement());
    // The same limit holds on the encrypt side, where building the output with two transforms
    // throws MarshalException.
    encryptContext.setProperty(MAX, new Integer(1));
    try {
      FACTORY.newEncryptedData(new ToBeEncryptedOctetStream(new ByteArrayInputStream(new byte[1])), 
          FACTORY.newEncryptionMethod(EncryptionMethod.AES128_CBC, null, null), null, null, null, 
          FACTORY.newCipherReference("#cv", Arrays.asList(new Object[] { new TransformImpl(Transform.BASE64, null), 
              new TransformImpl(Transform.BASE64, null) }))).encrypt(encryptContext);
      fail();
    }
    catch (MarshalException e) {
    }
  }

  @Test
  public void writesEachTransformToTheDebugStream() throws Exception
  {
    Key key= aesKey(128);
    Document document= encrypt(key);
    DOMDecryptContext context= context(document, key);
    ByteArrayOutputStream debug= new ByteArrayOutputStream();
    // Setting Debug.OUTPUT_STREAM makes decryption log a header for each transform together with
    // its data.
    context.setProperty(Debug.OUTPUT_STREAM, debug);
    assertEquals("plain", new String(Debug.readAll(FACTORY.unmarshalEncryptedType(context).decrypt(context)), "UTF-8"));
    String written= debug.toString("UTF-8");
    assertTrue(written, written.indexOf("Transform 1 (" + Transform.XPATH + ")") >= 0);
    // Debug.data writes a node-set one line per node as name, colon and value, so the text node of
    // x appears as "#text: " plus the base64 cipher text.
    assertTrue(written, written.indexOf("#text: " + document.getElementsByTagName("x").item(0).getTextContent()) >= 0);
    assertTrue(written, written.indexOf("Transform 2 (" + Transform.BASE64 + ")") >= 0);
  }

}
