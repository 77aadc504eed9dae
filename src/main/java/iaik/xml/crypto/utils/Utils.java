package iaik.xml.crypto.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers shared by the XML structures.
 */
public class Utils
{

  /**
   * Copies a list, checking it and the type of its elements.
   * 
   * @param list the list to copy
   * @param elementType the type every element must have
   * @param name the name of the argument, for the exception messages
   * @param nullAllowed whether a null list is taken (as an empty list)
   * @param emptyAllowed whether an empty list is taken
   * @return a new mutable copy of the list
   */
  public static List copyList(List list, Class elementType, String name, boolean nullAllowed, boolean emptyAllowed)
  {
    // A null list either fails or, where allowed, becomes a new empty list; the result is never
    // null.
    if (list == null) {
      if (!nullAllowed) {
        throw new NullPointerException("Argument '" + name + "' must not be null.");
      }
      return new ArrayList();
    }
    if (list.isEmpty() && !emptyAllowed) {
      throw new IllegalArgumentException("Argument '" + name + "' must not be empty.");
    }
    // The checks run on the copy, so later changes to the caller's list cannot slip in an element
    // of another type.
    List copy= new ArrayList(list);
    for (Iterator i= copy.iterator(); i.hasNext();) {
      Object element= i.next();
      // isInstance is false for null, so a null element always fails with ClassCastException.
      if (!elementType.isInstance(element)) {
        throw new ClassCastException("Argument '" + name + "' holds a " 
            + (element == null ? "null" : element.getClass().getName()) + ", not a " + elementType.getName() + ".");
      }
    }
    return copy;
  }

}
