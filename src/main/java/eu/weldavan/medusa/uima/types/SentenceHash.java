/*
 * Java cover class for an annotation that holds one integer feature, Hash, next to the begin and
 * end offsets it inherits. The getter and setter read and write the value straight in the CAS at
 * this object's address. They use the feature code that SentenceHash_Type cached, so the value
 * lives in the CAS, not in a Java field.
 */
package eu.weldavan.medusa.uima.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class SentenceHash extends Annotation {

   @SuppressWarnings("hiding")
   public final static int typeIndexID = JCasRegistry.register(SentenceHash.class);

   @SuppressWarnings("hiding")
   public final static int type = typeIndexID;

   @Override
   public int getTypeIndexID() {
      return typeIndexID;
   }

   protected SentenceHash() {
      // no-op
   }

   /**
    * Used by the generator in SentenceHash_Type to wrap a structure that already exists at addr.
    * Nothing new is allocated in the CAS.
    */
   public SentenceHash(final int addr, final TOP_Type type) {
      // Feature initialization would occurs here if it was needed.
      super(addr, type);
      readObject();
   }

   public SentenceHash(final JCas jcas) {
      // Feature initialization would occurs here if it was needed.
      super(jcas);
      readObject();
   }

   /**
    * The offsets are set only after super(jcas) has allocated the structure. Nothing here adds it
    * to an index, so iterators will not find it until addToIndexes is called.
    */
   public SentenceHash(final JCas jcas, final int begin, final int end) {
      super(jcas);
      setBegin(begin);
      setEnd(end);
      readObject();
   }

   private void readObject() {
      // No implementation needed
   }

   //*--------------*
   //* Feature: Hash

   public int getHash() {
      // The check runs only when featOkTst is true. If the loaded type system lacks Hash,
      // throwFeatMissing throws instead of letting the read use the code -1.
      if (SentenceHash_Type.featOkTst && ((SentenceHash_Type) jcasType).casFeat_Hash == null) {
         jcasType.jcas.throwFeatMissing("Hash", "eu.weldavan.medusa.uima.types.SentenceHash");
      }
      return jcasType.ll_cas.ll_getIntValue(addr, ((SentenceHash_Type) jcasType).casFeatCode_Hash);
   }

   public void setHash(final int v) {
      if (SentenceHash_Type.featOkTst && ((SentenceHash_Type) jcasType).casFeat_Hash == null) {
         jcasType.jcas.throwFeatMissing("Hash", "eu.weldavan.medusa.uima.types.SentenceHash");
      }
      jcasType.ll_cas.ll_setIntValue(addr, ((SentenceHash_Type) jcasType).casFeatCode_Hash, v);
   }
}
