package eu.weldavan.medusa.uima.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

/**
 * Signature of the sentence or part of the sentence
 */
public class SentenceSignature extends Annotation {

   @SuppressWarnings("hiding")
   public final static int typeIndexID = JCasRegistry.register(SentenceSignature.class);

   @SuppressWarnings("hiding")
   public final static int type = typeIndexID;

   @Override
   public int getTypeIndexID() {
      return typeIndexID;
   }

   protected SentenceSignature() {
      // no-op
   }

   /**
    * Wraps the feature structure at CAS address addr; called by the generator in
    * SentenceSignature_Type.
    */
   public SentenceSignature(final int addr, final TOP_Type type) {
      // Feature initialization would occurs here if it was needed.
      super(addr, type);
      readObject();
   }

   public SentenceSignature(final JCas jcas) {
      // Feature initialization would occurs here if it was needed.
      super(jcas);
      readObject();
   }

   /**
    * begin and end are taken as given; nothing checks that begin is not after end.
    */
   public SentenceSignature(final JCas jcas, final int begin, final int end) {
      super(jcas);
      setBegin(begin);
      setEnd(end);
      readObject();
   }

   private void readObject() {
      // No implementation needed
   }

   //*--------------*
   //* Feature: Signature

   /**
    * getter for Signature - gets Signature of this Sentence
    * 
    * @return value of the feature
    */
   public String getSignature() {
      // Throws only when featOkTst is on and the type system has no Signature feature; otherwise
      // the cached feature code is used directly.
      if (SentenceSignature_Type.featOkTst && ((SentenceSignature_Type) jcasType).casFeat_Signature == null) {
         jcasType.jcas.throwFeatMissing("Signature", "eu.weldavan.medusa.uima.types.SentenceSignature");
      }
      return jcasType.ll_cas.ll_getStringValue(addr, ((SentenceSignature_Type) jcasType).casFeatCode_Signature);
   }

   /**
    * setter for Signature - sets Signature of this Sentence
    * 
    * @param v value to set into the feature
    */
   public void setSignature(final String v) {
      // Same check as the getter; the string is stored unchanged.
      if (SentenceSignature_Type.featOkTst && ((SentenceSignature_Type) jcasType).casFeat_Signature == null) {
         jcasType.jcas.throwFeatMissing("Signature", "eu.weldavan.medusa.uima.types.SentenceSignature");
      }
      jcasType.ll_cas.ll_setStringValue(addr, ((SentenceSignature_Type) jcasType).casFeatCode_Signature, v);
   }
}
