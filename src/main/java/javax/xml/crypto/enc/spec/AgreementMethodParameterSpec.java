package javax.xml.crypto.enc.spec;

import java.security.spec.AlgorithmParameterSpec;

/**
 * Parameters of an AgreementMethod.
 */
public interface AgreementMethodParameterSpec extends AlgorithmParameterSpec
{

}
