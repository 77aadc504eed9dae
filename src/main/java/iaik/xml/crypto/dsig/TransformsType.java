package iaik.xml.crypto.dsig;

import iaik.xml.crypto.dom.DOMStructure;
import iaik.xml.crypto.utils.Debug;
import iaik.xml.crypto.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.xml.crypto.Data;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.TransformException;
import javax.xml.crypto.dsig.XMLSignContext;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A subelement of Reference or CanonicalizationMethod, indicating one (or more)
 * transforms used to obtain/process the octets that
 * are digested.
 * 
 * <dl>W3C:<dd>
 * "... First, the input data are passed through the specified sequence of
 * transforms, where the output of one transform is the input to the next. ...
 * The input to the first transform is the result of dereferencing the reference URI. ...
 * The output from the final transform is the input for digest calculation.
 * If no transform is specified then the output from the dereferencing process
 * is input to the DigestMethod..."
 * </dl>
 */
public abstract class TransformsType extends DOMStructure {


  /**
   * The explicit transforms are those specified by the &lt;Transform&gt;
   * child elements of the (proper) TransformsType structure, i.e.
   * excluding those that represent the canonicalization
   * method of the CanonicalizationMethod property of
   * Reference.
   * The List holds TransformImpl objects.
   */
  protected List transforms_;

  /**
   * The implicit transforms consist of any canonicalization method
   * that appears in Reference or CanonicalizationMethod, in that order.
   * The List holds TransformImpl objects.
   */
  protected List appliedTransforms_;




  /**
   * Constructor for unmarshalling a TransformsType DOM hierarchy
   * from associated XML node.
   */
  protected TransformsType(Node xmlNode) {
    super(xmlNode);
  }

  /**
   * Constructor for creating a TransformsType DOM hierarchy
   * designated to marshaling into an XML node.
   */
  protected TransformsType(List transformsList) {
    transforms_ = Utils.copyList(
        checkCanonicalizationMethod(transformsList),

        TransformImpl.class,
        "transforms", false, false);
  }

  /**
   * Constructor for creating a TransformsType DOM hierarchy
   * from a list of applied transforms and a list of transforms.
   */
  protected TransformsType(List appliedTransformsList, List transformsList) {
    appliedTransforms_ = Utils.copyList(appliedTransformsList,

    TransformImpl.class,

    "appliedTransforms", true, true);
    transforms_ = Utils.copyList(checkCanonicalizationMethod(transformsList),
        TransformImpl.class,
        "transforms", true, true);
  }



  public List getTransforms() {
    // prepare the returned List
    List transforms = new ArrayList();
    // appliedTransforms_ is set only by the two-list constructor; when present, those transforms
    // come before the explicit ones.
    if (appliedTransforms_ != null) {
      transforms.addAll(appliedTransforms_);
    }
    transforms.addAll(transforms_);

    // The result is a new snapshot, so later changes to either list do not show through it.
    return Collections.unmodifiableList(transforms);
  }



  /* ---------------------------------------------------------------
   * methods overriding DOMStructure's methods
   * ---------------------------------------------------------------
   */


  public String getLocalName() {
    return "Transforms";
  }

  protected List getChildStructures() {
    List childStructures = super.getChildStructures();
    // Children are listed in processing order: applied transforms first, then explicit transforms.
    if (appliedTransforms_ != null) {
      childStructures.addAll(appliedTransforms_);
    }
    childStructures.addAll(transforms_);
    
    return childStructures;
  }
  
  
  /* override DOMStructure:
   * limit the maximal allowed number of transforms
   */
  public Node marshal(
      DOMCryptoContext dOMCryptoContext,
      Node xmlNode,
      Node beforeChild) throws MarshalException {
    
    // The property must hold an Integer, or the cast throws; when it is absent there is no limit.
    Integer maxNumOfTransforms = (Integer)dOMCryptoContext.getProperty("iaik.xml.crypto.dsig.TransformsType.maxNumOfTransforms");
    if (maxNumOfTransforms != null) {
      // Both lists count toward the limit, and either may be null.
      int transformCount = (transforms_ == null ? 0 : transforms_.size()) +
          (appliedTransforms_ == null ? 0 : appliedTransforms_.size());
      if (transformCount > maxNumOfTransforms.intValue()) {
        throw new MarshalException("Denial of Service suspected as the Number of Transforms \"" +
            transformCount + "\" exceeded maximum number of transforms \"" +
            maxNumOfTransforms.intValue() + "\"");
      }
    }
    return super.marshal(dOMCryptoContext, xmlNode, beforeChild);
  }
  
  /* override DOMStructure: limit the maximal allowed number of transforms */
  protected void unmarshalStructures(
      final NodeList childNodes,
      final DOMCryptoContext context) throws MarshalException {

    // The limit is checked only after all children are unmarshalled, so every Transform element is
    // processed before the count is compared.
    super.unmarshalStructures(childNodes, context);
    Integer maxNumOfTransforms = (Integer)context.getProperty("iaik.xml.crypto.dsig.TransformsType.maxNumOfTransforms");
    if (maxNumOfTransforms != null) {
      int maxNum = maxNumOfTransforms.intValue();
      // Only transforms_ is counted here, because putChildStructure fills that list and the
      // unmarshalling constructor never sets appliedTransforms_.
      if (transforms_.size() > maxNum) {
        throw new MarshalException("Denial of Service suspected as the Number of Transforms \"" +
            transforms_.size() + "\" exceeded maximum number of transforms \"" +
            maxNum + "\"");
      }
    }
  }
  

  protected void putChildStructure(final DOMStructure child) throws MarshalException {
    // Child structures other than TransformImpl are ignored rather than rejected.
    if (child instanceof TransformImpl) {
      transforms_.add(child);
    }
  }


  public Data applyTransforms(
      XMLCryptoContext signContext,
      Data input) throws TransformException {

    OutputStream os = Debug.getOutputStreamFrom(signContext);
    int transfNumber = 0; // used for debugging
    ListIterator transformsIterator = transforms_.listIterator();
    // Called once before the first transform and again after each one, always with the shared
    // iterator, so it sees how many transforms remain at that point.
    Data output = NodeSetData2OctetStreamDataExpatiator.wrapIfLast(this, transformsIterator, input, signContext);
    while (transformsIterator.hasNext()) {
      TransformImpl transf = (TransformImpl)transformsIterator.next();
      if (os != null) {
        // The writer is flushed but never closed, because closing it would also close the debug
        // stream.
        OutputStreamWriter osw = new OutputStreamWriter(os);
        transfNumber++;
        try {
          osw.write("==========================================================================\n");
          osw.write("Transform " + transfNumber + " (" + transf.getAlgorithm() + ")\n");
          osw.write(transf.toString() + "\n");
          osw.flush();
        }
        catch (IOException ex) {
          Debug.topLevelLog("Failed to write to debug output stream. " + ex.getMessage());
        }
      }
      output = transf.transform(output, signContext);
      if (os != null) {
        try {
          // The Data returned by the debug call replaces the output and is passed to the next
          // transform.
          output = Debug.data(output, os);
        }
        catch (IOException ex) {
          Debug.topLevelLog("Failed to write to debug output stream. " + ex.getMessage());
        }
      }
      output = NodeSetData2OctetStreamDataExpatiator.wrapIfLast(this, transformsIterator, output, signContext);
    }
    if (os != null) {
      OutputStreamWriter osw = new OutputStreamWriter(os);
      try {
        osw.write("==========================================================================\n");
        osw.flush();
      }
      catch (IOException ex) {
        Debug.topLevelLog("Failed to write to debug output stream. " + ex.getMessage());
      }
    }
    // Only when signing is a remaining node-set wrapper turned into octet-stream data; other
    // contexts get the output as is.
    if ((signContext instanceof XMLSignContext) && (output instanceof NodeSetData2OctetStreamDataExpatiator)) {
      output = ((NodeSetData2OctetStreamDataExpatiator)output).expatiateNodeSetData2OctetstreamData(signContext, true);
    }
    return output;
  }

  
  protected List checkCanonicalizationMethod(List xmlNodes) {
    // Null and empty lists are returned unchanged, without a copy.
    if (xmlNodes == null) {
      return xmlNodes;
    }
    if (xmlNodes.isEmpty()) {
      return xmlNodes;
    }
    List result = new ArrayList(xmlNodes.size());
    Iterator it = xmlNodes.iterator();
    while (it.hasNext()) {
      Object next = it.next();
      // Each CanonicalizationMethod is rebuilt as a TransformImpl with the same algorithm and
      // parameters; if that fails, the original object stays in the list.
      if (next instanceof CanonicalizationMethod) {
        try {
          TransformImpl transform = new TransformImpl(
              ((Transform)next).getAlgorithm(),
              (TransformParameterSpec)((Transform)next).getParameterSpec());
          result.add(transform);
          continue;
        }
        catch (Exception ex) {
          // keep the original transform
        }
      }
      result.add(next);
    }
    return result;
  }

  
}
