// Stands in for an outside library (PKI module).
package iaik.pki.pathconstruction;

public class ConstructionResult
{
  protected int chainsCount_;

  public ConstructionResult(int chainsCount)
  {
    chainsCount_ = chainsCount;
  }

  public int getChainsCount()
  {
    return chainsCount_;
  }
}
