// Stands in for an outside library (PKI module).
package iaik.pki;

import iaik.logging.TransactionId;

/**
 * The one factory of PKI modules, configured once for all.
 */
public class PKIFactory
{
  private static final PKIFactory instance_ = new PKIFactory();

  protected PKIConfiguration configuration_;

  public static PKIFactory getInstance()
  {
    return instance_;
  }

  public synchronized void configure(PKIConfiguration configuration, TransactionId tid)
      throws PKIException
  {
    configuration_ = configuration;
  }

  public synchronized boolean isAlreadyConfigured()
  {
    return configuration_ != null;
  }

  public synchronized PKIModule getPKIModule(PKIProfile profile) throws PKIException
  {
    if (configuration_ == null)
      throw new PKIException("PKIFactory is not configured.", null);
    return new PKIModule(configuration_, profile);
  }
}
