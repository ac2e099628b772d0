/*
 * Cover class for an annotation that holds one integer feature, number, next to its begin and end
 * offsets. getNumber and setNumber work directly on the CAS at this object's address, using the
 * feature code that WordNumber_Type resolved. When featOkTst is on, they first report a missing
 * feature.
 */
package eu.weldavan.medusa.uima.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class WordNumber extends Annotation {

   @SuppressWarnings("hiding")
   public final static int typeIndexID = JCasRegistry.register(WordNumber.class);

   @SuppressWarnings("hiding")
   public final static int type = typeIndexID;

   @Override
   public int getTypeIndexID() {
      return typeIndexID;
   }

   protected WordNumber() {
      // no-op
   }

   /**
    * Wraps an existing structure at addr; it is called from the generator in WordNumber_Type.
    */
   public WordNumber(final int addr, final TOP_Type type) {
      // Feature initialization would occurs here if it was needed.
      super(addr, type);
      readObject();
   }

   public WordNumber(final JCas jcas) {
      // Feature initialization would occurs here if it was needed.
      super(jcas);
      readObject();
   }

   /**
    * Creates the structure in the CAS and then sets its span. number keeps its CAS default until
    * setNumber is called, and the annotation is not indexed here.
    */
   public WordNumber(final JCas jcas, final int begin, final int end) {
      super(jcas);
      setBegin(begin);
      setEnd(end);
      readObject();
   }

   private void readObject() {
      // No implementation needed
   }

   //*---------------*
   //* Feature: number

   public int getNumber() {
      // The check is skipped when featOkTst is false. When it is true and number is missing,
      // throwFeatMissing throws before the CAS is read.
      if (WordNumber_Type.featOkTst && ((WordNumber_Type) jcasType).casFeat_number == null) {
         jcasType.jcas.throwFeatMissing("number", "eu.weldavan.medusa.uima.types.WordNumber");
      }
      return jcasType.ll_cas.ll_getIntValue(addr, ((WordNumber_Type) jcasType).casFeatCode_number);
   }

   public void setNumber(final int v) {
      if (WordNumber_Type.featOkTst && ((WordNumber_Type) jcasType).casFeat_number == null) {
         jcasType.jcas.throwFeatMissing("number", "eu.weldavan.medusa.uima.types.WordNumber");
      }
      jcasType.ll_cas.ll_setIntValue(addr, ((WordNumber_Type) jcasType).casFeatCode_number, v);
   }
}
