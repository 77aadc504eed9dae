package javax.xml.crypto.enc;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Keeps its own cause field and overrides getCause, so the cause is read from that field.
 */
public class XMLEncryptionException extends Exception
{

  //============================ attributes ===================================

  private static final long serialVersionUID= 7911841997829741851L;
  
  private Throwable cause;
  
  //============================ contructors ================================== 
  
  /**
   * Create a XMLEncryptionException.
   */
  public XMLEncryptionException()
  {
    super();
  }
  /**
   * Create a XMLEncryptionException with a reason.
   */
  public XMLEncryptionException(String message)
  {
    super(message);
  }
  
  /**
   * Create a XMLEncryptionException with a cause.
   */
  public XMLEncryptionException(Throwable cause)
  {
    // The message becomes the cause's toString, or null when the cause is null.
    super(cause!=null ? cause.toString() : null);
    this.cause = cause;
  }
  
  /**
   * Create a XMLEncryptionException with a reason and a cause.
   */
  public XMLEncryptionException(String message, Throwable cause)
  {
    super(message);
    this.cause = cause;
  }
  
  //============================ methods ====================================== 
  /**
   * Returns the cause.
   * @return Returns the cause.
   */
  public Throwable getCause()
  {
    return cause;
  }
  /**
   * Prints the current exception, its backtrace and the cause to the PrintStream ps.   
   * @param ps the PrintStream to write the exception
   */
  public void printStackTrace(PrintStream ps)
  {
    // The base trace already prints the cause, read through getCause.
    super.printStackTrace(ps);
  }
    /**
     * Prints the current exception, its backtrace and the cause to the PrintWriter pw.   
     * @param pw the PrintWriter to write the exception
     */
  public void printStackTrace(PrintWriter pw)
  {
    super.printStackTrace(pw);
  }
  
    /**
     * Prints the current exception, its backtrace and the cause to System.err.
     */
  public void printStackTrace()
  {
    super.printStackTrace();
  }
}
