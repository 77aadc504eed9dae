// Stands in for an outside library (logging).
package iaik.logging;

public class TransactionId
{
  protected String id_;

  public TransactionId(String id)
  {
    id_ = id;
  }

  public String toString()
  {
    return id_;
  }
}
