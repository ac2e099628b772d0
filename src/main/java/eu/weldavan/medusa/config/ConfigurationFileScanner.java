package eu.weldavan.medusa.config;

import java.io.File;
import java.util.Vector;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.codehaus.stax2.XMLInputFactory2;
import org.codehaus.stax2.XMLStreamReader2;
import org.codehaus.stax2.validation.XMLValidationSchema;
import org.codehaus.stax2.validation.XMLValidationSchemaFactory;

/**
 * This class scans the current working directory for XML configuration files.
 * The xml files must be written by associated Document Type Definition of this
 * program.
 */
public class ConfigurationFileScanner {

    private XMLStreamReader2             objXMLReader       = null;

    private XMLValidationSchema          objDTDDefinition   = null;

    private Vector<File>               objSelectedConfigFiles = null;

    /**
     * Loads the DTD, then walks the current working directory and returns every file that parses
     * and validates against it. Each call starts a new result vector. Only a DTD that cannot be
     * loaded raises ConfigurationException; files that are unreadable or invalid are left out
     * without any error.
     */
    public Vector<File> scan( String strDTDFileName ) throws ConfigurationException {
        objSelectedConfigFiles = new Vector<File>();

        // create new DTD factory instance
        XMLValidationSchemaFactory objDTDFactory = XMLValidationSchemaFactory
                .newInstance( "http://www.w3.org/XML/1998/namespace" );

        // load the dtd definition of the configuration file from disc
        File objDTDFile = new File( strDTDFileName );
        try {
            objDTDDefinition = objDTDFactory.createSchema( objDTDFile );
        } catch ( XMLStreamException e ) {
            throw new ConfigurationException( "Error while processing dtd file: " + strDTDFileName, e );
        }

        // scan the current working directory
        scanDirectory( new File[] { new File( System.getProperty( "user.dir" ) ) } );

        return objSelectedConfigFiles;
    }

    /**
     * Depth-first walk: a subdirectory is searched completely before the rest of its parent's
     * entries, so results come out in listing order within each directory.
     */
    private void scanDirectory( File[] objFiles ) {
        for ( int i = 0; i < objFiles.length; i++ ) {
            // reinitialize directory from its absolute path
            File objDirectory = new File( objFiles[i].getAbsolutePath() );

            // collect all files and directories in this directory
            File[] objTMPFiles = objDirectory.listFiles();
            // listFiles returns null for an unreadable directory or an I/O error; skipping it
            // keeps the rest of the walk going.
            if ( objTMPFiles == null ) {
                // directory could not be read
                continue;
            }

            for ( int j = 0; j < objTMPFiles.length; j++ ) {
                // recall this method if it is a directory itself
                if ( objTMPFiles[j].isDirectory() ) {
                    scanDirectory( new File[] { objTMPFiles[j].getAbsoluteFile() } );
                } else {
                    XMLStreamReader2 objReader = null;
                    try {
                        // load each file from files/directory array
                        // and try to validate against the xml definition file
                        XMLInputFactory2 objInputFactory = (XMLInputFactory2) XMLInputFactory.newInstance();
                        // A candidate file cannot pull in content from external entities while it
                        // is being parsed.
                        objInputFactory.setProperty( XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE );
                        objReader = objInputFactory.createXMLStreamReader( objTMPFiles[j] );
                        // The schema must be attached before any events are read so that every
                        // event is checked against the DTD.
                        objReader.validateAgainst( objDTDDefinition );
                        // if reading the whole document throws no exception
                        // the file is valid
                        // ... so we will add it to the configuration files
                        while ( objReader.hasNext() ) {
                            objReader.next();
                        }
                        // Only reached when the whole document was read without an exception.
                        objSelectedConfigFiles.add( objTMPFiles[j] );
                    } catch ( Exception e ) {
                        // THIS EXCEPTION MEANS THAT THE CURRENTLY PROCESSED
                        // FILE
                        // IS NOT IN VALID XML CONFIGURATION FILE FORMAT
                    } finally {
                        if ( objReader != null ) {
                            try {
                                objReader.closeCompletely();
                            } catch ( XMLStreamException e ) {
                                // the file was read as far as it could be
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Main method for testing purposes. this test creates a new instance of the
     * scanner class and scans. the current workingdirectory.
     * </p>
     */
    public static void main( String[] args ) {
        ConfigurationFileScanner objScanner = new ConfigurationFileScanner();
        Vector objSelectedFiles = null;

        try {
            objSelectedFiles = objScanner.scan( "data/xml/jconfig.dtd" );
        } catch ( Throwable e ) {
            e.printStackTrace();
            return;
        }

        int intCountFiles = objSelectedFiles.size();

        for ( int i = 0; i < intCountFiles; i++ ) {
            ConfigurationContainer.println( "Document '" + objSelectedFiles.get( i ) + "' succesfully validated." );
        }
    }
}
