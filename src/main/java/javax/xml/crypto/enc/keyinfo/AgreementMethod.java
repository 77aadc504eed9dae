/*
 * Declares a key agreement description: a nonce, algorithm parameters, and originator and
 * recipient key info, plus the URI of the DH agreement algorithm.
 */
package javax.xml.crypto.enc.keyinfo;

import java.security.spec.AlgorithmParameterSpec;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.XMLStructure;

public interface AgreementMethod
    extends AlgorithmMethod, XMLStructure
{
    public static final String DH = "http://www.w3.org/2001/04/xmlenc#dh";
    
    byte[] getKANonce ();
    AlgorithmParameterSpec getParameterSpec ();
    XMLStructure getOriginatorKeyInfo ();
    XMLStructure getRecipientKeyInfo ();
}
