package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.File;

/**
 * <pre>
 * <b>Fichero:</b> IDXRightSextoGramFilterImpl.java
 *
 * <b>Descripcion:</b> Implementación de los filtros para procesar sextogramas a la derecha.
 *
 * </pre>
 */
public class IDXRightSextoGramFilterImpl extends AbstractIDXFilter {

    /**
     * Guarda el formato de la tercera palabra de la clave.
     */
    protected int[] intWord3Format = null;

    /**
     * Guarda el tamagno de la tercera palabra de la clave.
     */
    protected int intWord3Length = 0;

    /**
     * Guarda el formato de la cuarta palabra de la clave.
     */
    protected int[] intWord4Format = null;

    /**
     * Guarda el tamagno de la cuarta palabra de la clave.
     */
    protected int intWord4Length = 0;

    /**
     * Guarda el formato de la quinta palabra de la clave.
     */
    protected int[] intWord5Format = null;

    /**
     * Guarda el tamagno de la quinta palabra de la clave.
     */
    protected int intWord5Length = 0;

    /**
     * Guarda el formato de la sexta palabra de la clave.
     */
    protected int[] intWord6Format = null;

    /**
     * Guarda el tamagno de la sexta palabra de la clave.
     */
    protected int intWord6Length = 0;

    /**
     * Lee la configuración del filtro y la almacena para su uso.
     *
     * @throws ConfigurationException
     *          Se produce un error.
     */
    public void init() throws ConfigurationException {

        // Cargamos la configuracion
        config();

        // Cargamos el formato de clave
        loadFormatImpl();

        // Cargamos el store
        loadStore();

        // Cargamos el componente del filtro
        loadFilterComponent();

        // Cargamos los formatos de las palabras de la clave
        try {
            // objFormat is set by loadFormatImpl, so these lookups must stay after it. Only word1
            // to word6 are read here; the key format must define each of them.
            intWord1Format = objFormat.getKeyRange("word1");
            intWord1Length = objFormat.getKeySize("word1");
            intWord2Format = objFormat.getKeyRange("word2");
            intWord2Length = objFormat.getKeySize("word2");
            intWord3Format = objFormat.getKeyRange("word3");
            intWord3Length = objFormat.getKeySize("word3");
            intWord4Format = objFormat.getKeyRange("word4");
            intWord4Length = objFormat.getKeySize("word4");
            intWord5Format = objFormat.getKeyRange("word5");
            intWord5Length = objFormat.getKeySize("word5");
            intWord6Format = objFormat.getKeyRange("word6");
            intWord6Length = objFormat.getKeySize("word6");
        } catch (FormatException e) {
            // A missing or malformed word entry becomes a configuration failure, and the
            // FormatException is kept as the cause.
            throw new ConfigurationException("FormatException: " + e.getMessage(), e);
        }

        // Cargar el tamagno del fichero de indice
        idxFileSize = new File(ConfigurationContainer.getIDXFileName()).length();

        // Cargar el numero de bits para diferenciar un bloque
        HARD_DISC_BLOCK_BITS = (int) Math.round(Math.log(HARD_DISC_BLOCK) / Math.log(2));

        // Inicializar el vector de coordenadas
        intLoadedBlocks = new int[2];

        // Inicializar la mascara que tomara los bits menos significativos de la posición de la palabra
        MAPPING_MASK = 2 * HARD_DISC_BLOCK - 1;
    }

    /**
     * Hace el procesado de la ventana.
     *
     * @param aryWindow
     *          Ventana con las palabras.
     * @throws HashException
     *          Se produce un error.
     * @throws FormatException
     *          Se produce un error.
     */
    protected void processWindow(byte[] aryWindow) throws HashException, FormatException {

        // Crear un array para la clave
        byte[] aryKeys = new byte[objFormat.getKeySize()];                

        // Procesar la ventana
        int intPosWord1;
        int intPosWord2;
        int intPosWord3;
        int intPosWord4;
        int intPosWord5;
        int intPosWord6;
        // Words sit 4 bytes apart and the start moves one word at a time, so consecutive
        // sextograms share five words. A span where intSentenceEnd - intSentenceStart is 16 or
        // less gives no window.
        for (long i = intSentenceStart; i < intSentenceEnd - 16; i += 4) {
            // Actualizar las estadisticas
            N++;
            // Both counters grow for every candidate window, including windows later rejected
            // because a word is not selected.
            N2++;
            // Obtener las palabras
            intPosWord1 = getNewPosition(i);
            // The six words are read at i, i+4, ..., i+20. Each position serves both as the
            // isSelectedWord argument and as the copy source in aryWindow.
            intPosWord2 = getNewPosition(i + 4);
            intPosWord3 = getNewPosition(i + 8);
            intPosWord4 = getNewPosition(i + 12);
            intPosWord5 = getNewPosition(i + 16);
            intPosWord6 = getNewPosition(i + 20);

            // Comprobar que todas las palabras estan seleccionadas
            if (isSelectedWord(aryWindow, intPosWord1) && isSelectedWord(aryWindow, intPosWord2) &&
                isSelectedWord(aryWindow, intPosWord3) && isSelectedWord(aryWindow, intPosWord4) &&
                isSelectedWord(aryWindow, intPosWord5) && isSelectedWord(aryWindow, intPosWord6)) {

                // Copiar las palabras
                System.arraycopy(aryWindow, intPosWord1, aryKeys, intWord1Format[0], intWord1Length);
                // This is reached only when all six words are selected. Each word goes to its own
                // key offset, intWordNFormat[0], for intWordNLength bytes. Key bytes outside these
                // ranges stay zero.
                System.arraycopy(aryWindow, intPosWord2, aryKeys, intWord2Format[0], intWord2Length);
                System.arraycopy(aryWindow, intPosWord3, aryKeys, intWord3Format[0], intWord3Length);
                System.arraycopy(aryWindow, intPosWord4, aryKeys, intWord4Format[0], intWord4Length);
                System.arraycopy(aryWindow, intPosWord5, aryKeys, intWord5Format[0], intWord5Length);
                System.arraycopy(aryWindow, intPosWord6, aryKeys, intWord6Format[0], intWord6Length);

                // The same aryKeys array is passed for every accepted window, and the next
                // accepted window overwrites it.
                objStore.increment(aryKeys);
            }
        }
    }
}
