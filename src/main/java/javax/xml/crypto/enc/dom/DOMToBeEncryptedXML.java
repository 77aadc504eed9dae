/*
 * Describes XML that is to be encrypted, either one element or a list of nodes as content, along
 * with an optional canonicalization method. The constructor that runs picks the XML Encryption
 * type URI, and both store a NodeList, so callers read the nodes the same way through getNodeList
 * whichever form was given.
 */
package javax.xml.crypto.enc.dom;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.enc.ToBeEncryptedXML;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DOMToBeEncryptedXML
    implements ToBeEncryptedXML
{
    private String type;
    private String mimeType;
    private String encoding;
    private NodeList nodeList;
    private CanonicalizationMethod canonicalizationMethod;
    
    public DOMToBeEncryptedXML (final Element element, final CanonicalizationMethod canonicalizationMethod)
    {
    	if (element == null)
    	{
    		throw new NullPointerException ("Argument 'element' must not be null.");
    	}
    	else
    	{
    		// Element form: the whole element is the data to encrypt.
    		this.type = "http://www.w3.org/2001/04/xmlenc#Element";
    		// Wrapping the lone element lets getNodeList serve both forms with one type.
    		this.nodeList = new SingleNodeList (element);
    		// Not checked, so the canonicalization method may be null.
    		this.canonicalizationMethod = canonicalizationMethod;
    	}
    }
    public DOMToBeEncryptedXML (final NodeList nodeList, final CanonicalizationMethod canonicalizationMethod)
    {
    	if (nodeList == null)
    	{
    		throw new NullPointerException ("Argument 'content' must not be null.");
    	}
    	else
    	{
    		// Content form: the given nodes are the data to encrypt.
    		this.type = "http://www.w3.org/2001/04/xmlenc#Content";
    		// Stored as given, not copied, so later changes to a live NodeList show through
    		// getNodeList.
    		this.nodeList = nodeList;
    		this.canonicalizationMethod = canonicalizationMethod;
    	}
    }

    public NodeList getNodeList ()
    {
    	return this.nodeList;
    }

    public String getType ()
    {
    	return this.type;
    }

    public String getMimeType ()
    {
    	return this.mimeType;
    }

    public String getEncoding ()
    {
    	return this.encoding;
    }

    public CanonicalizationMethod getCanonicalizationMethod ()
    {
    	return this.canonicalizationMethod;
    }

    /**
     * A fixed one-item list: getLength is 1, item(0) is the node, and every other index, including
     * negative ones, gives null.
     */
    private static class SingleNodeList
        implements NodeList
    {
    	protected Node node;
    	public SingleNodeList (Node node)
    	{
    		this.node = node;
    	}
    	
    	public int getLength ()
    	{
    		return 1;
    	}
    	public Node item (int i)
    	{
    		return (i == 0) ? node : null;
    	}
    }
}
