/*
 * JUnit tests of CertificatePathValidatorImpl that use DER certificates, a CRL and an EC private
 * key read from the /pki/ test resources. Before each test, setUp parses a root certificate, an
 * end-entity certificate and a CRL. The validator and configured helpers build validators from a
 * pool of certificates, a CRL list and a list of trusted certificates. Each test checks one
 * outcome: a valid chain with its revocation data, an expired or not-yet-valid certificate, a
 * revoked certificate, a missing trust anchor, and chain order when the certificates come from an
 * XML signature's key selector.
 */
package iaik.xml.crypto.pki.impl;

import static iaik.xml.crypto.pki.CertificatePathValidationResult.*;
import static org.junit.Assert.*;

import iaik.logging.TransactionId;
import iaik.pki.PKIConfiguration;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.pki.CertificatePathValidator;
import iaik.xml.crypto.pki.RevocationData;
import iaik.xml.crypto.utils.X509KeySelectorResult;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class CertificatePathValidatorImplTest
{
  /**
   * GregorianCalendar counts months from zero, so month 5 is the sixth month. The tests expect ee_
   * to be not yet valid at BEFORE, valid at IN and expired at AFTER.
   */
  static final Date BEFORE = date(2023), IN = date(2024), AFTER = date(2025);

  X509Certificate root_, ee_;

  X509CRL crl_;

  static Date date(int year)
  {
    return new GregorianCalendar(year, 5, 1).getTime();
  }

  /**
   * Resolves the name under the /pki/ classpath folder and reads it as a file path. If the
   * resource is missing, getResource returns null and toURI throws NullPointerException.
   */
  static byte[] read(String name) throws Exception
  {
    return Files.readAllBytes(Paths.get(
        CertificatePathValidatorImplTest.class.getResource("/pki/" + name).toURI()));
  }

  /**
   * JUnit runs this before every test, so each test works on freshly parsed certificates and a
   * fresh CRL.
   */
  @Before
  public void setUp() throws Exception
  {
    root_ = new X509Certificate(read("root.der"));
    ee_ = new X509Certificate(read("ee.der"));
    crl_ = new X509CRL(read("crl.der"));
  }

  /**
   * The pool certificates and CRLs go into the PKIConfiguration. The trusted certificates go into
   * a PKIProfile whose second argument turns revocation checking on.
   */
  CertificatePathValidator validator(List certificates, List crls, List trusted)
      throws Exception
  {
    return new CertificatePathValidatorImpl(new PKIConfiguration(certificates, crls),
        new PKIProfile(trusted, true), new TransactionId("test"));
  }

  /**
   * Uses root_ both as the only pool certificate and as the only trust anchor, with crl_ as the
   * only CRL.
   */
  CertificatePathValidator configured() throws Exception
  {
    return validator(Arrays.asList(root_), Arrays.asList(crl_), Arrays.asList(root_));
  }

  @Test
  public void validPath() throws Exception
  {
    // The validator returned here is dropped. The validator built below gets only a profile and a
    // null transaction id, yet its revocation data is expected to hold crl_, so this test depends
    // on what this call leaves behind.
    configured();
    CertificatePathValidationResult result = new CertificatePathValidatorImpl(
        new PKIProfile(Arrays.asList(root_), true), null).validateCertificate(ee_, IN);
    assertTrue(result.isCertificateValid());
    assertTrue(result.isKeyUsageValid());
    // The expected chain starts at the end entity and ends at the trust anchor.
    assertEquals(Arrays.asList(ee_, root_), result.getCertificateChain());
    // Entry 0 holds the revocation data of the end entity, the first certificate of the chain.
    RevocationData data = (RevocationData)result.getRevocationDataList().get(0);
    assertEquals(ee_, data.getCertificate());
    assertEquals(Arrays.asList(crl_), data.getRevocationData());
  }

  @Test
  public void outOfValidity() throws Exception
  {
    CertificatePathValidator validator = configured();
    assertEquals(CERTIFICATE_EXPIRED, validator.validateCertificate(ee_, AFTER).getFailedReason());
    assertEquals(CERTIFICATE_NOT_YET_VALID,
        validator.validateCertificate(ee_, BEFORE).getFailedReason());
  }

  @Test
  public void revoked() throws Exception
  {
    CertificatePathValidationResult result =
        configured().validateCertificate(new X509Certificate(read("revoked.der")), IN);
    assertFalse(result.isCertificateValid());
    // Index 0 is the end entity, so the failure is expected at the certificate being validated,
    // not at its issuer.
    assertEquals(0, result.getFailIndex());
    // A result greater than 0 requires the text to appear somewhere after the very start of the
    // toString output.
    assertTrue(result.toString().indexOf("Fail reason: " + REVOCATION_FAILED) > 0);
  }

  @Test
  public void noPath() throws Exception
  {
    // With an empty trusted list no chain can end at a trust anchor, so zero chains are expected
    // and the failure is reported as chaining.
    CertificatePathValidationResult result = validator(Arrays.asList(root_),
        Arrays.asList(crl_), Collections.EMPTY_LIST).validateCertificate(ee_, IN);
    assertEquals(0, result.getChainsCount());
    assertEquals(CHAINING_FAILED, result.getFailedReason());
  }

  @Test
  public void signatureWithChainRootFirst() throws Exception
  {
    XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    doc.appendChild(doc.createElement("a"));
    // The empty URI references the whole document, and the enveloped transform removes the
    // Signature element from it before digesting.
    Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256,
        null), Collections.singletonList(factory.newTransform(Transform.ENVELOPED,
        (TransformParameterSpec)null)), null, null);
    SignedInfo signedInfo = factory.newSignedInfo(factory.newCanonicalizationMethod(
        CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec)null),
        factory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", null),
        Collections.singletonList(reference));
    // This key must match ee_'s public key, because the validation below checks the signature with
    // that public key.
    PrivateKey key = KeyFactory.getInstance("EC").generatePrivate(
        new PKCS8EncodedKeySpec(read("ee.p8")));
    // With no KeyInfo the signature carries no certificates; only the key selector below supplies
    // them.
    factory.newXMLSignature(signedInfo, null).sign(
        new DOMSignContext(key, doc.getDocumentElement()));

    // Ignores the KeyInfo and always returns ee_'s public key, the certificates in root-first
    // order, and crl_ as the only CRL.
    DOMValidateContext context = new DOMValidateContext(new KeySelector() {
      public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method,
          XMLCryptoContext context)
      {
        return new X509KeySelectorResult(ee_.getPublicKey(), Arrays.asList(root_, ee_),
            Arrays.asList(crl_));
      }
    }, doc.getDocumentElement().getFirstChild());
    XMLSignature signature = factory.unmarshalXMLSignature(context);
    assertTrue(signature.validate(context));

    // The pool and CRL list are empty, so ee_ and root_ can only come from the key selector result
    // that the signature keeps after validation. The expected chain reverses the root-first order
    // given there.
    CertificatePathValidationResult result = validator(Collections.EMPTY_LIST,
        Collections.EMPTY_LIST, Arrays.asList(root_)).validateCertificate(signature, IN);
    assertEquals(Arrays.asList(ee_, root_), result.getCertificateChain());
  }
}
