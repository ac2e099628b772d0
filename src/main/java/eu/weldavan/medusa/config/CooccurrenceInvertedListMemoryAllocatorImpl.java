/*
 * Sizes an in-memory hash for cooccurrence records keyed by two word numbers plus a sentence
 * number, publishes the resulting layout as configuration properties, and prints a report of it.
 * processHashAllocation derives the record size, block count and records per bucket from the
 * inherited memory fields. setConfigProperties and showHashConfig only read those results, so they
 * reflect the layout only after processHashAllocation has run.
 */
package eu.weldavan.medusa.config;

import java.util.Locale;

/**
 * class wrapper for memoryallocator to implement lowest memory consumption to
 * collect cooccurrences for inverted index 
 * 
 */
public class CooccurrenceInvertedListMemoryAllocatorImpl extends AbstractMemoryAllocatorImpl{

	/**
	 * Byte width of the third key, the sentence number; it stays 0 until processHashAllocation
	 * sets it to 4.
	 */
	protected int intSizeOfSentenceNumber;
	
	/**
	 * Worked example: a JVM size of 1,000,000,000 minus 200,000,000 free leaves 800,000,000, and
	 * 75 percent of that is 600,000,000. With 3-byte word numbers a record is 2*3+4+1 = 11 bytes.
	 * With 64 blocks each bucket gets 9,375,000 bytes, and integer division gives 852,272 records
	 * per bucket.
	 */
	protected void processHashAllocation() throws ConfigurationException {
        // subtract the current free memory from total free memory
        longJVMMaxSize -= intFreeMemory;
		
        // only 75 percent of the memory is used
        longJVMMaxSize = (long)(longJVMMaxSize*0.75);
        
        // size of sentence number is 4 bytes.
        intSizeOfSentenceNumber = 4;
        
        // start value for calculation is word1
        int intRAMHashStart = 1;

        // The frequency width is fixed at one byte here, not derived from the frequency table, so
        // every record carries exactly one frequency byte.
        intFreqSizeOfRAMHash = 1;
        if ( intFreqSizeOfRAMHash > 0 ) {
            // two word numbers, the sentence number and one frequency byte
            intSizeOfDataSetRAMHash = ( 2 * intSizeOfWordNumbers ) + intSizeOfSentenceNumber + intFreqSizeOfRAMHash;
        } else {
            intSizeOfDataSetRAMHash = 0;
            enableRAMHashCache = false;
        }
		
        // calculate the blocks used for allocation
        BLOCKS = calcBLOCKS();
        BLOCK_SIZE = calcBLOCKSIZE();

        // calculate the size of each bucket
        int intSizePerBucket = (int)( longJVMMaxSize / BLOCKS );
        
        // calculate the amount of dataset entries on each bucket.
        intDataSetsPerBucket = intSizePerBucket / intSizeOfDataSetRAMHash;		
	}
	
    /**
     * The two cache flags are written as the literals "false" and "true" regardless of the current
     * values of enableArrayCache and enableRAMHashCache.
     */
    protected void setConfigProperties() {
        setGlobalProperty( "enableArrayCache", Boolean.toString( ( Boolean.FALSE).booleanValue() ) );
        setGlobalProperty( "enableRAMHashCache", Boolean.toString( ( Boolean.TRUE).booleanValue() ) );
        
        setGlobalProperty( "BLOCKS", Integer.toString( BLOCKS ) );
        setGlobalProperty( "BLOCK_SIZE", Integer.toString( BLOCK_SIZE ) );
        
        setProperty( "intDataSetsPerBucket", Integer.toString( intDataSetsPerBucket ), "eu.weldavan.medusa.hash.RAMHashImpl" );
        // intArrayEntries is not computed in this class, so the published value is whatever the
        // inherited field holds.
        setProperty( "intArrayEntries", Integer.toString( intArrayEntries ),
                "eu.weldavan.medusa.hash.OneDimensionArrayHashImpl" );
		
        // update key names and sizes
        setProperty( "key.1.name", "word1", "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "key.2.name", "word2", "eu.weldavan.medusa.format.DefaultFormatImpl" );
        // A third key, "sid", is added for the sentence number; keys 1 and 2 share the word-number
        // width.
        setProperty( "key.3.name", "sid", "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "key.1.size", Integer.toString( intSizeOfWordNumbers ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "key.2.size", Integer.toString( intSizeOfWordNumbers ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "key.3.size", Integer.toString( intSizeOfSentenceNumber ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
		
        // update value sizes
        setProperty( "value.size.arrayhash", Integer.toString( 0 ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
        // The RAM hash value is the single frequency byte fixed in processHashAllocation.
        setProperty( "value.size.ramhash", Integer.toString( intFreqSizeOfRAMHash ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
        setProperty( "value.size.dischash", Integer.toString( intFreqSizeOfDiscHash ), "eu.weldavan.medusa.format.DefaultFormatImpl" );
    }
	
    /**
     * <p>
     * This method prints recent allocation of memory out to the console. It
     * print the allocation of the RAM hash and the allocation of the disc hash.
     * </p>
     * 
     * @see eu.weldavan.medusa.config.ConfigurationContainer
     */
    protected void showHashConfig() {

        // Every figure below is formatted with calcOutputFormat under a locale built from the
        // user.language property, falling back to "en" when it is unset.
        ConfigurationContainer.println( "\nDATASET FORMAT DESCRIPTION" );
        ConfigurationContainer.println( "intSizeOfWordNumber 1\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intSizeOfWordNumbers ) );

        ConfigurationContainer.println( "intSizeOfWordNumber 2\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intSizeOfWordNumbers ) );
        
        ConfigurationContainer.println( "intSizeOfSentenceNumber\t\t: "
                		+ String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                                intSizeOfSentenceNumber ) );


        ConfigurationContainer.print( "intFreqSizeOfRAMHash\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intFreqSizeOfRAMHash ) );
        // print leaves the line open, so either " (disabled)" or an empty println ends it; this
        // marks the figure as unused when the RAM hash is off.
        if ( !enableRAMHashCache ) {
            ConfigurationContainer.println( " (disabled)" );
        } else {
            ConfigurationContainer.println( "" );
        }

        ConfigurationContainer.println( "intFreqSizeOfDiscHash\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intFreqSizeOfDiscHash ) );

        ConfigurationContainer.print( "intSizeOfDataSetRAMHash\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intSizeOfDataSetRAMHash ) );
        if ( !enableRAMHashCache ) {
            ConfigurationContainer.println( " (disabled)" );
        } else {
            ConfigurationContainer.println( "" );
        }

        ConfigurationContainer.println( "intSizeOfDataSetDiscHash\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intSizeOfDataSetDiscHash ) );

        ConfigurationContainer.println( "\n\nMEDUSA'S HASH CONFIGURATION" );

        ConfigurationContainer.println( "BLOCKS \t\t\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        BLOCKS ) );

        ConfigurationContainer.println( "BLOCK_SIZE\t\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        BLOCK_SIZE ) );

        ConfigurationContainer.print( "intDataSetsPerBucket\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intDataSetsPerBucket ) );
        if ( !enableRAMHashCache ) {
            ConfigurationContainer.println( " (disabled)" );
        } else {
            ConfigurationContainer.println( "" );
        }

        ConfigurationContainer.println( "\nMEMORY USAGE" );
        // This overwrites the shared longJVMMaxSize with calcJVMSize's result, replacing the 75
        // percent budget computed in processHashAllocation; later readers of the field see this
        // new value.
        longJVMMaxSize = calcJVMSize();

        ConfigurationContainer.print( "array hash size \t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        calcArrayHashSize() ) );
        if ( !enableArrayCache ) {
            ConfigurationContainer.print( " (disabled)" );
        }
        ConfigurationContainer.print( "\n" );

        ConfigurationContainer.print( "ram hash size\t\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        calcRAMHashSize() ) );
        if ( !enableRAMHashCache ) {
            ConfigurationContainer.print( " (disabled)" );
        }
        ConfigurationContainer.print( "\n" );

        // Remaining memory is the total minus both hash sizes; for example 600,000,000 - 0 -
        // 500,000,000 leaves 100,000,000.
        long longTMPFreeMem = longJVMMaxSize - calcArrayHashSize() - calcRAMHashSize();

        ConfigurationContainer
                .println( "free mem\t\t\t: "
                        + String.format(
                                new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                                longTMPFreeMem ) );

        // Math.ceil returns a double, so for example 600,000,000 bytes, about 572.2 MB, is printed
        // as "573.0 MB".
        ConfigurationContainer.println( "total\t\t\t\t: "
                + String.format(
                        new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        longJVMMaxSize )
                + " ("
                + Math.ceil( longJVMMaxSize / 1024.0 / 1024 )
                + " MB)" );

        ConfigurationContainer.println( "\n\n" );

        ConfigurationContainer.println( "\nRESERVED HASH ADRESSES" );

        // The number of array hash slots is its byte size divided by the bytes per frequency; the
        // divisor must be non-zero, or integer division throws ArithmeticException.
        int intArrayHashAddresses = calcArrayHashSize() / intFreqSizeOfArrayHash;

        // Each block holds intDataSetsPerBucket records, so for example 64 blocks of 852,272
        // records give 54,545,408 RAM hash addresses.
        int intRAMHashAddresses = BLOCKS * intDataSetsPerBucket;

        ConfigurationContainer.print( "array hash\t\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intArrayHashAddresses ) );
        if ( !enableArrayCache ) {
            ConfigurationContainer.print( " (disabled)" );
        }
        ConfigurationContainer.print( "\n" );

        ConfigurationContainer.print( "ram hash\t\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intRAMHashAddresses ) );
        if ( !enableRAMHashCache ) {
            ConfigurationContainer.print( " (disabled)" );
        }
        ConfigurationContainer.print( "\n" );

        // The total adds both address counts, including one whose cache is marked disabled above.
        ConfigurationContainer.println( "total\t\t\t\t: "
                + String.format( new Locale( System.getProperty( "user.language", "en" ) ), calcOutputFormat(),
                        intArrayHashAddresses + intRAMHashAddresses ) + "\n\n" );
    }
}
