/*
 * Holds RSA-OAEP settings: a required digest method and optional OAEP parameter bytes. The
 * one-argument constructor leaves the bytes null, while the two-argument one requires them.
 */
package javax.xml.crypto.enc.spec;

import javax.xml.crypto.dsig.DigestMethod;

public final class RSAOAEPParameterSpec
    implements EncryptionMethodParameterSpec
{
	protected DigestMethod digestMethod_;
	protected byte[] oaepParams_;
	
	public RSAOAEPParameterSpec (DigestMethod digestMethod)
	{
		if (digestMethod == null)
		{
			throw new NullPointerException ("Argument 'digestMethod' must not be null.");
		}
		else
		{
			this.digestMethod_ = digestMethod;
		}
	}

	public RSAOAEPParameterSpec (DigestMethod digestMethod, byte[] oaepParams)
	{
		if (digestMethod == null)
		{
			throw new NullPointerException ("Argument 'digestMethod' must not be null.");
		}
		else
		{
			this.digestMethod_ = digestMethod;
		}
		if (oaepParams == null)
		{
			throw new NullPointerException ("Argument 'oaepParams' must not be null.");
		}
		else
		{
			this.oaepParams_ = oaepParams;
		}
	}

	public DigestMethod getDigestMethod ()
	{
		return this.digestMethod_;
	}
	
	public byte[] getOAEPParams ()
	{
		// Returns a clone, so a caller changing the array cannot alter what this object holds;
		// null when built without parameters.
		return (this.oaepParams_ == null) ? null : this.oaepParams_.clone ();
	}
}
