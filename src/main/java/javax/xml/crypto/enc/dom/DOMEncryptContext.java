/*
 * Carries the settings for an encryption: a key selector plus an optional place in a DOM tree,
 * given as a parent node and a following sibling node. The constructors chain: each three-argument
 * form calls the two-argument form, which calls the one-argument form, so the key or selector is
 * checked first, then the parent, then the sibling. The other accessors hand straight through to
 * DOMCryptoContext.
 */
package javax.xml.crypto.enc.dom;

import java.security.Key;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.enc.XMLEncryptContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMEncryptContext
    extends DOMCryptoContext
    implements XMLEncryptContext
{
	/**
	 * Stays null when a one-argument constructor is used, until setParent is called.
	 */
	private Node parent = null;
	/**
	 * Null unless a three-argument constructor or setNextSibling sets it.
	 */
	private Node nextSibling;
	
    public DOMEncryptContext (final KeySelector ks)
    {
        if (ks == null)
        {
            throw new NullPointerException ("Argument 'ks' can not be null.");
        }
        setKeySelector (ks);
    }
    public DOMEncryptContext (final Key key)
    {
        if (key == null)
        {
            throw new NullPointerException ("Argument 'key' can not be null");
        }
        else
        {
            // Wrapping the key in a singleton selector means getKeySelector returns that same key
            // for any lookup.
            setKeySelector (KeySelector.singletonKeySelector (key));
        }
    }
	
	/**
	 * With a null selector and a null parent, this(ks) throws first, so the message names 'ks'
	 * rather than 'parent'.
	 */
	public DOMEncryptContext (final KeySelector ks, final Node parent)
	{
		this (ks);
		if (parent == null)
		{
			throw new NullPointerException ("Argument 'parent' can not be null.");
		}
		this.parent = parent;
	}
	
	public DOMEncryptContext (final Key key, final Node parent)
	{
		this(key);
		if (parent == null)
		{
			throw new NullPointerException ("Argument 'paraent' can not be null");
		}
		else
		{
			this.parent = parent;
		}
	}
	
	/**
	 * Any null argument throws: selector first, then parent, then sibling; a partly set context is
	 * never returned.
	 */
	public DOMEncryptContext (KeySelector ks, Node parent, Node nextSibling)
	{
		this (ks, parent);
		if (nextSibling == null)
		{
			throw new NullPointerException ("Argument 'nextSibling' can not be null");
		}
		else
		{
			this.nextSibling = nextSibling;
		}
		
	}
	public DOMEncryptContext (final Key key, final Node parent, final Node nextSibling)
	{
		this (key, parent);
		if (nextSibling == null)
		{
			throw new NullPointerException ("Argument 'nextSibling' can not be null");
		}
		else
		{
			this.nextSibling = nextSibling;
		}
	}
	
	/**
	 * Because null is refused, a parent once set can be replaced but never cleared back to its
	 * unset state.
	 */
	public void setParent (final Node parent)
	{
		if (parent == null)
		{
			throw new NullPointerException ("Argument 'parent' cannot be null.");
		}
		this.parent = parent;
	}
	/**
	 * Unlike the constructors, this accepts null, so it is the way to clear a sibling given at
	 * construction.
	 */
	public void setNextSibling (final Node nextSibling)
	{
		this.nextSibling = nextSibling;
	}
	public Node getParent ()
	{
		return parent;
	}
	public Node getNextSibling ()
	{
		return nextSibling;	
	}

	/**
	 * These overrides only pass their arguments and results through to DOMCryptoContext.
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
	public String getDefaultNamespacePrefix ()
	{
		return super.getDefaultNamespacePrefix ();
	}
	public void setDefaultNamespacePrefix (String defaultNamespacePrefix)
	{
		super.setDefaultNamespacePrefix (defaultNamespacePrefix);
	}
	public String putNamespacePrefix (String namespaceURI, String prefix)
	{
		return super.putNamespacePrefix(namespaceURI, prefix);
	}
	public String getNamespacePrefix (String namespaceURI, String defaultPrefix)
	{
		return super.getNamespacePrefix(namespaceURI, defaultPrefix);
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
