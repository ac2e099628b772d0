/*
 * Cover class for an annotation with two features: nr, a 64-bit long, and source, a string. When
 * featOkTst is on, each accessor first confirms that SentenceInformation_Type found the feature.
 * It then reads or writes directly in the CAS at addr through ll_cas. No copies are held in Java,
 * so a get always shows the latest set made through any wrapper of the same address.
 */
package eu.weldavan.medusa.uima.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class SentenceInformation extends Annotation {

   @SuppressWarnings("hiding")
   public final static int typeIndexID = JCasRegistry.register(SentenceInformation.class);

   @SuppressWarnings("hiding")
   public final static int type = typeIndexID;

   @Override
   public int getTypeIndexID() {
      return typeIndexID;
   }

   protected SentenceInformation() {
      // no-op
   }

   /**
    * Wraps a structure that already exists at addr; the generator in SentenceInformation_Type
    * calls this.
    */
   public SentenceInformation(final int addr, final TOP_Type type) {
      // Feature initialization would occurs here if it was needed.
      super(addr, type);
      readObject();
   }

   public SentenceInformation(final JCas jcas) {
      // Feature initialization would occurs here if it was needed.
      super(jcas);
      readObject();
   }

   /**
    * Allocates a new structure, then sets its offsets. nr and source keep their CAS defaults until
    * their setters run, and the annotation is not indexed here.
    */
   public SentenceInformation(final JCas jcas,
         final int begin,
         final int end)
   {
      super(jcas);
      setBegin(begin);
      setEnd(end);
      readObject();
   }

   private void readObject() {
      // No implementation needed
   }

   //*-------------*
   //* Feature: nr

   public long getNr() {
      if (SentenceInformation_Type.featOkTst && ((SentenceInformation_Type) jcasType).casFeat_nr == null) {
         jcasType.jcas.throwFeatMissing("nr", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      // The value is a full long, so nr is not limited to the int range that the addr and offsets
      // use.
      return jcasType.ll_cas.ll_getLongValue(addr, ((SentenceInformation_Type) jcasType).casFeatCode_nr);
   }

   public void setNr(final long v) {
      if (SentenceInformation_Type.featOkTst && ((SentenceInformation_Type) jcasType).casFeat_nr == null) {
         jcasType.jcas.throwFeatMissing("nr", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      jcasType.ll_cas.ll_setLongValue(addr, ((SentenceInformation_Type) jcasType).casFeatCode_nr, v);
   }

   //*----------------*
   //* Feature: source

   public String getSource() {
      if (SentenceInformation_Type.featOkTst && ((SentenceInformation_Type) jcasType).casFeat_source == null) {
         jcasType.jcas.throwFeatMissing("source", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      // Returns the string stored in the CAS; a source that was never set reads back as null.
      return jcasType.ll_cas.ll_getStringValue(addr, ((SentenceInformation_Type) jcasType).casFeatCode_source);
   }

   public void setSource(final String v) {
      if (SentenceInformation_Type.featOkTst && ((SentenceInformation_Type) jcasType).casFeat_source == null) {
         jcasType.jcas.throwFeatMissing("source", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      jcasType.ll_cas.ll_setStringValue(addr, ((SentenceInformation_Type) jcasType).casFeatCode_source, v);
   }
}
