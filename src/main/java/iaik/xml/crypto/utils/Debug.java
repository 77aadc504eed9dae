package iaik.xml.crypto.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.crypto.Data;
import javax.xml.crypto.NodeSetData;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.XMLCryptoContext;

import org.w3c.dom.Node;

/**
 * Writes the data passed through transforms to the debug stream a context names.
 */
public class Debug
{

  /**
   * The context property that holds the debug OutputStream.
   */
  public static final String OUTPUT_STREAM= "iaik.xml.crypto.debug.OutputStream";

  private static final Logger log_= Logger.getLogger("iaik.xml.crypto");

  /**
   * Returns the context's debug stream, or null where it names none.
   */
  public static OutputStream getOutputStreamFrom(XMLCryptoContext context)
  {
    // A null context, a missing property or a value of another type all give null, so callers must
    // check before writing.
    Object os= (context == null) ? null : context.getProperty(OUTPUT_STREAM);
    return (os instanceof OutputStream) ? (OutputStream) os : null;
  }

  /**
   * Writes the data to the stream: octets as they are, a node-set one node a line. Returns data
   * that can still be read.
   */
  public static Data data(Data data, OutputStream os) throws IOException
  {
    if (data instanceof OctetStreamData) {
      OctetStreamData octets= (OctetStreamData) data;
      // The octet stream can be read only once, so its bytes are buffered here and handed back
      // below.
      byte[] bytes= readAll(octets.getOctetStream());
      os.write(bytes);
      os.write('\n');
      os.flush();
      // A new OctetStreamData over the buffered bytes, with the same URI and MIME type, so the
      // next step still gets every octet.
      return new OctetStreamData(new ByteArrayInputStream(bytes), octets.getURI(), octets.getMimeType());
    }
    if (data instanceof NodeSetData) {
      for (Iterator i= ((NodeSetData) data).iterator(); i.hasNext();) {
        Node node= (Node) i.next();
        // Elements have a null node value and print as "name: null"; text nodes print as "#text: "
        // plus their text.
        os.write((node.getNodeName() + ": " + node.getNodeValue() + "\n").getBytes("UTF-8"));
      }
      os.flush();
    }
    return data;
  }

  /**
   * Logs a message of the library's top level.
   */
  public static void topLevelLog(String message)
  {
    log_.warning(message);
  }

  /**
   * Reads a stream to its end.
   */
  public static byte[] readAll(InputStream is) throws IOException
  {
    ByteArrayOutputStream bos= new ByteArrayOutputStream();
    byte[] buffer= new byte[4096];
    for (int n; (n= is.read(buffer)) > 0;) {
      bos.write(buffer, 0, n);
    }
    return bos.toByteArray();
  }

}
