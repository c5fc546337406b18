/*
 * Orders Packer items by ascending accessTime for heap-sorting a Vector; equal times compare as 1,
 * never 0.
 */
package nav.sdk;

import java.util.Vector;

public class AccessTimeComparator
  implements ItemComparator
{
  public void sortVector(Vector input)
  {
    HeapSorter.heapSort(input, this);
  }
  
  public int compare(Object input_a, Object input_b)
  {
    Packer a = (Packer)input_a;
    Packer b = (Packer)input_b;
    
    if (a.accessTime < b.accessTime) {
      return -1;
    }
    return 1;
  }
}
