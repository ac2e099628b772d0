package eu.weldavan.medusa.config;

/**
 * <p>
 * This class is the default implementation of the memory allocator. Medusa
 * needs configuration data for creation of the memory model using the
 * appropriate hash. This configuration data will be created dynamically at the
 * runtime of the system. Medusa will reserve a part of the system's RAM memory
 * for the array cache and another part for the RAM hash.
 * <p>
 * This is the default class to define every memory allocation of Medusa.
 * </p>
 * 
 * @see eu.weldavan.medusa.config.MemoryAllocator
 */
public class DefaultMemoryAllocatorImpl extends AbstractMemoryAllocatorImpl implements Configuration {

    /**
     * <p>
     * This is the main method to allocate the memory for the RAM hash.
     * </p>
     * 
     * @throws ConfigurationException
     */
    protected void processHashAllocation() throws ConfigurationException {

        // subtract the current free memory from total free memory
        longJVMMaxSize -= intFreeMemory;

        // only 50 percent of the memory is used
        longJVMMaxSize = (long)( longJVMMaxSize * 0.5 );

        // start value for calculation is word1
        int intRAMHashStart = 1;

        // Add the array hash configuration to the hash if it is enabled
        // ... and then calc datastructure from freequency.
        if ( enableArrayCache ) {

            // calc the entries of the array.
            intArrayEntries = calcArrayHashEntries();

            // subtract the array hash size from total free JVM Size
            longJVMMaxSize -= calcArrayHashSize();

            // RAM hash begins at next value to array hash
            intRAMHashStart += intArrayEntries;
        }

        // The frequency at intRAMHashStart, the first entry after the array hash, sets the
        // frequency width for every RAM hash dataset. That index must lie within intFrequency.
        if ( enableRAMHashCache ) {
            // bytes needed for the frequency of the first RAM hash entry
            intFreqSizeOfRAMHash = calcBytes( intFrequency[intRAMHashStart] );
            // A width of zero disables the RAM hash and sets the dataset size to 0. Sizing still
            // runs, and the check below then avoids dividing by it.
            if ( intFreqSizeOfRAMHash > 0 ) {
                // the wordnumbers and frequency on RAM hash are counted
                intSizeOfDataSetRAMHash = ( 2 * intSizeOfWordNumbers ) + intFreqSizeOfRAMHash;
            } else {
                intSizeOfDataSetRAMHash = 0;
                enableRAMHashCache = false;
            }

            // calculate the blocks used for allocation
            BLOCKS = calcBLOCKS();
            BLOCK_SIZE = calcBLOCKSIZE();

            // per block array overhead depends on the JVM data model
            String strArchModel = System.getProperty( "sun.arch.data.model", "64" );
            // Each block costs 32 bytes of array overhead, or 20 on a 32-bit data model. When the
            // property is absent, 64-bit is assumed. Example: 100 BLOCKS on 64-bit takes 3,200
            // bytes from the budget.
            int intArrayOverhead = 32;
            if ( strArchModel != null ) {
                if ( "32".equals( strArchModel ) ) {
                    intArrayOverhead = 20;
                }
            }
            intArrayOverhead = intArrayOverhead * BLOCKS;
            // reduce the free space by the overhead
            longJVMMaxSize -= intArrayOverhead;

            // calculate the size of each bucket
            int intSizePerBucket = (int)( longJVMMaxSize / BLOCKS );

            // Checked again because the flag may have been cleared above. This keeps the division
            // away from a zero dataset size.
            if ( enableRAMHashCache ) {
                // calculate the amount of dataset entries on each bucket.
                intDataSetsPerBucket = intSizePerBucket / intSizeOfDataSetRAMHash;
            } else {
                // not using ram hash
                intDataSetsPerBucket = 0;
            }
        }
    }

    /**
     * The array hash is square: entries * entries * frequency bytes. Example: 1,000 entries with 1
     * byte gives 1,000,000 bytes.
     */
    protected int calcArrayHashSize() {
        return ( intArrayEntries * intArrayEntries * intFreqSizeOfArrayHash );
    }

    public static void main( String[] args ) {
        try {
            MemoryAllocator objMemAllo = new DefaultMemoryAllocatorImpl();
            // init must run before allocateHash.
            objMemAllo.init();
            objMemAllo.allocateHash();
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * This method stores all automatically calculated information in the
     * configuration container.
     * </p>
     */
    protected void setConfigProperties() {

        // store cache flags and hash layout
        setGlobalProperty( "enableArrayCache", Boolean.toString( enableArrayCache ) );
        // Writes the fields as they stand after allocation, so a RAM hash disabled during sizing
        // is stored as false.
        setGlobalProperty( "enableRAMHashCache", Boolean.toString( enableRAMHashCache ) );
        setGlobalProperty( "BLOCKS", Integer.toString( BLOCKS ) );
        setGlobalProperty( "BLOCK_SIZE", Integer.toString( BLOCK_SIZE ) );
        setProperty( "intDataSetsPerBucket", Integer.toString( intDataSetsPerBucket ), "eu.weldavan.medusa.hash.RAMHashImpl" );
        setProperty( "intArrayEntries", Integer.toString( intArrayEntries ), "eu.weldavan.medusa.hash.OneDimensionArrayHashImpl" );

        // update key names and sizes
        setProperty( "key.1.name", "word1", "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "key.2.name", "word2", "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "key.1.size", Integer.toString( intSizeOfWordNumbers ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "key.2.size", Integer.toString( intSizeOfWordNumbers ), "eu.weldavan.medusa.format.DefaultFormatImpl" );

        // update value sizes
        setProperty( "value.size.arrayhash", Integer.toString( intFreqSizeOfArrayHash ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "value.size.ramhash", Integer.toString( intFreqSizeOfRAMHash ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "value.size.dischash", Integer.toString( intFreqSizeOfDiscHash ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
    }
}
