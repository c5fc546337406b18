/*
 * Sorts a Vector in place with recursive top-down merge sort, using a VectorList wrapper and the
 * given comparator. mergeSort halves an inclusive index range, sorts both halves and merges them.
 * The merge goes through a temporary buffer that is copied back into the same range. Equal
 * elements keep their original order.
 */
package nav.sdk;

import java.util.Vector;

/**
 * Simple and standard merge sort algorithm implementation
 */
public final class MergeSorter
{
    /**
     *  Array of elements
     */
    private VectorList list;
    
    
    /**
     *  Compare algorithm implementation
     */
    private ItemComparator comparator;
    
    
    /**
     * Constructor
     */
    private MergeSorter( VectorList vector, ItemComparator comparator )
    {
        this.list = vector;
        this.comparator = comparator;
    }
    
    
    /**
     * Sort method
     */
    public static void sort( Vector vector, ItemComparator comparator )
    {
        MergeSorter me = new MergeSorter( new VectorList( vector ), comparator );
        // The last index is inclusive, so an empty vector gives the range 0..-1 and nothing
        // happens.
        me.mergeSort( 0, vector.size() - 1 );
    }
    
    
    /**
     * Merge sort method
     */
    private void mergeSort( int firstIndex, int lastIndex )
    {
        int middleIndex;
        
        if ( firstIndex < lastIndex )
        {
            // Example: the range 0..4 splits into 0..2 and 3..4.
            middleIndex =  ( firstIndex + lastIndex  ) / 2;
            
            mergeSort( firstIndex, middleIndex );
            mergeSort( middleIndex + 1, lastIndex );
            merge( firstIndex, middleIndex, lastIndex );
        }
    }
    
    
    /**
     * Merge two sorted ranges into one sorted
     */
    private void merge( int firstIndex, int middleIndex, int lastIndex )
    {
        // counters
        int i = firstIndex;
        int j = middleIndex + 1;
        int k = 0;
        
        // temp buffer
        Object[] buffer = new Object[lastIndex - firstIndex + 1];

        while ( ( i <= middleIndex ) && ( j <= lastIndex ) )
        {
            // Only a result of exactly 1 takes the right element; 0, -1 or any other value takes
            // the left one, which keeps equal elements in order.
            if ( comparator.compare( list.getElement( i ), list.getElement( j ) ) != 1 )
            {
                // d1 <= d2
                buffer[k++] = list.getElement( i++ );
            } else {
                // d1 > d2
                buffer[k++] = list.getElement( j++ );
            }
        }
        
        while(j <= lastIndex)
        {
            buffer[k++] = list.getElement( j++ );
        }
        
        // At most one side has leftovers after the main loop. Example: merging [2, 5] with [3]
        // takes 2, then 3, and this loop copies the remaining 5.
        while(i <= middleIndex)
        {
            buffer[k++] = list.getElement( i++ );
        }
        
        for ( int h = 0; h < ( lastIndex - firstIndex + 1 ); h++)
        {
            // The buffer starts at 0, so each entry is written back offset by firstIndex.
            list.setElement( buffer[h], firstIndex + h );
        }
    }
}
