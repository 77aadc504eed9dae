package javax.xml.crypto.enc.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of an EncryptionMethod.
 */
public interface EncryptionMethodParameterSpec extends AlgorithmParameterSpec
{

}
