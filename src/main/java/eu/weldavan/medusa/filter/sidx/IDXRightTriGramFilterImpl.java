package eu.weldavan.medusa.filter.sidx;

import eu.weldavan.medusa.config.ConfigurationContainer;
import eu.weldavan.medusa.config.ConfigurationException;
import eu.weldavan.medusa.format.FormatException;
import eu.weldavan.medusa.hash.HashException;

import java.io.File;

/**
 * <pre>
 * <b>Fichero:</b> IDXRightTriGramFilterImpl.java
 *
 * <b>Descripcion:</b> Implementación de los filtros para procesar trigramas a la derecha.
 *
 * </pre>
 */
public class IDXRightTriGramFilterImpl extends AbstractIDXFilter {

    /**
     * Guarda el formato de la tercera palabra de la clave.
     */
    protected int[] intWord3Format = null;

    /**
     * Guarda el tamagno de la tercera palabra de la clave.
     */
    protected int intWord3Length = 0;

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
            // objFormat is set by loadFormatImpl, so these lookups must stay after it. Each word
            // needs a key offset (range) and a byte count (size).
            intWord1Format = objFormat.getKeyRange("word1");
            intWord1Length = objFormat.getKeySize("word1");
            intWord2Format = objFormat.getKeyRange("word2");
            intWord2Length = objFormat.getKeySize("word2");
            intWord3Format = objFormat.getKeyRange("word3");
            intWord3Length = objFormat.getKeySize("word3");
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
        // The start moves one 4-byte word at a time, so consecutive trigrams share two words. A
        // span of 4 or less gives no window.
        for (long i = intSentenceStart; i < intSentenceEnd - 4; i += 4) {
            // Actualizar las estadisticas
            N++;
            // Both counters grow for every candidate window, selected or not.
            N2++;
            // Obtener las palabras
            intPosWord1 = getNewPosition(i);
            // The words are read at i, i+4 and i+8, in the same order in which they are placed in
            // the key.
            intPosWord2 = getNewPosition(i + 4);
            intPosWord3 = getNewPosition(i + 8);

            // Comprobar que todas las palabras estan seleccionadas
            if (isSelectedWord(aryWindow, intPosWord1) && isSelectedWord(aryWindow, intPosWord2) &&
                isSelectedWord(aryWindow, intPosWord3)) {

                // Copiar las palabras
                System.arraycopy(aryWindow, intPosWord1, aryKeys, intWord1Format[0], intWord1Length);
                // This is reached only when all three words are selected. Key bytes outside the
                // word ranges stay zero.
                System.arraycopy(aryWindow, intPosWord2, aryKeys, intWord2Format[0], intWord2Length);
                System.arraycopy(aryWindow, intPosWord3, aryKeys, intWord3Format[0], intWord3Length);

                // The same aryKeys array is passed each time, and the next accepted window
                // overwrites it.
                objStore.increment(aryKeys);
            }
        }
    }
}
