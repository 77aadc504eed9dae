/*
 * Holds what a decryption needs: the encrypted element to work on plus a key selector, and makes
 * DOMCryptoContext's base URI, dereferencer, property, namespace prefix, ID and map accessors
 * public for XMLDecryptContext. Each constructor first checks and installs the key source, then
 * checks and stores the element. A fixed Key is wrapped in a singleton KeySelector, so both
 * constructors leave the context with a selector and a non-null element.
 */
package javax.xml.crypto.enc.dom;

import java.security.Key;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.enc.XMLDecryptContext;

import org.w3c.dom.Element;

public class DOMDecryptContext
    extends DOMCryptoContext
    implements XMLDecryptContext
{
	/**
	 * Set only in the constructors and never null after construction, since both reject a null
	 * element.
	 */
	private Element encryptedData;
	
	public DOMDecryptContext (final Key key, final Element encData)
	{
	    // A null key is rejected before anything is set; otherwise
	    // KeySelector.singletonKeySelector returns this same key for every lookup.
	    if (key == null)
        {
            throw new NullPointerException ("Argument 'key' can not be null");
        }
        else
        {
            setKeySelector (KeySelector.singletonKeySelector (key));
        }
        // The key selector is already installed here, but the exception leaves the constructor, so
        // the half-built context is never returned.
        if (encData == null)
        {
            throw new NullPointerException ("Argument 'encData' can not be null");
        }
        else
        {
            this.encryptedData = encData;
        }
	}

    public DOMDecryptContext (final KeySelector ks, final Element encData)
    {
        if (ks == null)
        {
            throw new NullPointerException ("Argument 'ks' can not be null");
        }
        else
        {
            setKeySelector (ks);
        }
        if (encData == null)
        {
            throw new NullPointerException ("Argument 'encData' can not be null");
        }
        else
        {
            this.encryptedData = encData;
        }
    }

	/**
	 * Returns the same element reference the constructor received, not a copy.
	 */
	public Element getEncryptedData ()
	{
		return encryptedData;
	}
	
	/**
	 * Each override below only passes its arguments and result through to DOMCryptoContext, so
	 * null handling and storage are the superclass's.
	 */
	public String getBaseURI ()
	{
		return super.getBaseURI ();
	}
	public void setBaseURI (String baseURI)
	{
		super.setBaseURI (baseURI);
	}
	
	public URIDereferencer getURIDereferencer ()
	{
		return super.getURIDereferencer ();
	}
	public void setURIDereferencer (URIDereferencer dereferencer)
	{
		super.setURIDereferencer (dereferencer);
	}
	
	public Object getProperty (String name)
	{
		return super.getProperty (name);
	}
	public Object setProperty (String name, Object value)
	{
		return super.setProperty (name, value);
	}
	public String putNamespacePrefix (String namespaceURI, String prefix)
	{
		return super.putNamespacePrefix (namespaceURI, prefix);
	}
	/**
	 * The second argument is the fallback returned when no prefix is mapped for the namespace URI.
	 */
	public String getNamespacePrefix (String namespaceURI, String prefix)
	{
		return super.getNamespacePrefix (namespaceURI, prefix);
	}

	public KeySelector getKeySelector ()
	{
		return super.getKeySelector ();
	}
	public void setKeySelector (KeySelector keySelector)
	{
		super.setKeySelector (keySelector);
	}
	
	public Element getElementById (String idValue)
	{
		return super.getElementById (idValue);
	}
	public void setIdAttributeNS (Element element, String namespaceURI, String localName)
	{
		super.setIdAttributeNS (element, namespaceURI, localName);
	}
	
	public Object get (Object key)
	{
		return super.get (key);
	}
	public Object put (Object key, Object value)
	{
		return super.put (key, value);
	}
}
