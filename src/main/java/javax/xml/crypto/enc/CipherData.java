package javax.xml.crypto.enc;

import javax.xml.crypto.XMLStructure;

/**
 * The encrypted data: a CipherValue or a CipherReference.
 */
public interface CipherData extends XMLStructure
{

}
