/*
 * Wraps the JDK's TransformService for one ds:Transform algorithm, built either from an algorithm
 * and its parameters or from a node that unmarshal reads. Marshalling writes the Algorithm
 * attribute and lets the service write its parameter children. Running the transform first
 * marshals the structure into a scratch document when it has no node, because the service works on
 * its element.
 */
package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;

import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A ds:Transform; the work is handed to the JDK's TransformService of its algorithm.
 */
public class TransformImpl extends DOMStructure implements Transform
{

  /**
   * Null on the node path until unmarshalAttributes sets it, so getAlgorithm, getParameterSpec and
   * transform need unmarshal to have run first.
   */
  protected TransformService transformService_;

  /**
   * Creates a Transform of the given algorithm for marshalling.
   */
  public TransformImpl(String algorithm, TransformParameterSpec params) 
      throws NoSuchAlgorithmException, InvalidAlgorithmParameterException
  {
    // Looks up the DOM mechanism; an algorithm without a registered service throws
    // NoSuchAlgorithmException.
    transformService_= TransformService.getInstance(algorithm, "DOM");
    transformService_.init(params);
  }

  /**
   * Creates a Transform for unmarshalling from the given node.
   */
  public TransformImpl(Node node)
  {
    super(node);
  }

  public String getLocalName()
  {
    return "Transform";
  }

  public String getAlgorithm()
  {
    return transformService_.getAlgorithm();
  }

  public AlgorithmParameterSpec getParameterSpec()
  {
    return transformService_.getParameterSpec();
  }

  protected void marshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    element.setAttributeNS(null, "Algorithm", getAlgorithm());
    // The service writes its parameters as children of this element, which it takes wrapped in the
    // standard DOMStructure.
    transformService_.marshalParams(new javax.xml.crypto.dom.DOMStructure(element), context);
  }

  protected void unmarshalAttributes(Element element, DOMCryptoContext context) throws MarshalException
  {
    try {
      // A missing attribute reads as the empty string, which finds no service and ends as a
      // MarshalException.
      transformService_= TransformService.getInstance(element.getAttributeNS(null, "Algorithm"), "DOM");
      // The service reads its parameters back from the element's children.
      transformService_.init(new javax.xml.crypto.dom.DOMStructure(element), context);
    }
    catch (NoSuchAlgorithmException e) {
      throw new MarshalException(e);
    }
    catch (InvalidAlgorithmParameterException e) {
      throw new MarshalException(e);
    }
  }

  public Data transform(Data data, XMLCryptoContext context) throws TransformException
  {
    marshalIfNeeded();
    return transformService_.transform(data, context);
  }

  public Data transform(Data data, XMLCryptoContext context, OutputStream os) throws TransformException
  {
    marshalIfNeeded();
    return transformService_.transform(data, context, os);
  }

  /**
   * The JDK's transforms run only once marshalled: one that was never marshalled is marshalled
   * into a scratch document first.
   */
  private void marshalIfNeeded() throws TransformException
  {
    if (node_ == null) {
      try {
        DocumentBuilderFactory dbf= DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        // An empty context maps no namespace, so the element gets the default ds prefix; marshal
        // also sets node_, so later calls skip this step.
        marshal(new DOMCryptoContext() {}, dbf.newDocumentBuilder().newDocument(), null);
      }
      catch (Exception e) {
        throw new TransformException(e);
      }
    }
  }

}
