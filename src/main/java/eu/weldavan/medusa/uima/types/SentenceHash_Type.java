/*
 * Type-side partner of SentenceHash. Its constructor registers a generator for the CAS type, then
 * looks up the Hash integer feature and caches both the Feature and its numeric code. The
 * address-based getHash and setHash reach the value without a Java wrapper. The SentenceHash cover
 * class reads the same cached code through its jcasType reference, so both paths need this
 * constructor to have finished.
 */
package eu.weldavan.medusa.uima.types;

import org.apache.uima.cas.Feature;
import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.FeatureImpl;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class SentenceHash_Type extends Annotation_Type {

   @Override
   protected FSGenerator getFSGenerator() {
      return fsGenerator;
   }

   private final FSGenerator fsGenerator = new FSGenerator() {

      @Override
      public FeatureStructure createFS(final int addr, final CASImpl cas) {
         // Reuse keeps one wrapper per address: a miss builds and stores one, and a hit returns
         // the stored object. Otherwise every call returns a new wrapper.
         if (SentenceHash_Type.this.useExistingInstance) {
            final TOP jfsFromCaddr = SentenceHash_Type.this.jcas.getJfsFromCaddr(addr);
            if (null == jfsFromCaddr) {
               final FeatureStructure fs = new SentenceHash(addr, SentenceHash_Type.this);
               SentenceHash_Type.this.jcas.putJfsFromCaddr(addr, fs);
               return fs;
            }
            return (FeatureStructure) jfsFromCaddr;
         } else {
            return new SentenceHash(addr, SentenceHash_Type.this);
         }
      }
   };

   public final static int typeIndexID = SentenceHash.typeIndexID;

   public final static boolean featOkTst = JCasRegistry.getFeatOkTst("eu.weldavan.medusa.uima.types.SentenceHash");

   /**
    * Null when the type system has no Hash feature; every accessor tests this before touching the
    * CAS.
    */
   final Feature casFeat_Hash;

   final int casFeatCode_Hash;

   /**
    * addr is expected to point at a SentenceHash structure; apart from the feature check, this
    * method does not verify the type.
    */
   public int getHash(final int addr) {
      if (featOkTst && casFeat_Hash == null) {
         jcas.throwFeatMissing("Hash", "eu.weldavan.medusa.uima.types.SentenceHash");
      }
      return ll_cas.ll_getIntValue(addr, casFeatCode_Hash);
   }

   public void setHash(final int addr, final int v) {
      if (featOkTst && casFeat_Hash == null) {
         jcas.throwFeatMissing("Hash", "eu.weldavan.medusa.uima.types.SentenceHash");
      }
      ll_cas.ll_setIntValue(addr, casFeatCode_Hash, v);
   }

   @SuppressWarnings("deprecation")
   public SentenceHash_Type(final JCas jcas, final Type casType) {
      super(jcas, casType);

      casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

      // Hash must be declared as uima.cas.Integer. featOkTst is passed on so the lookup matches
      // the accessors' checks.
      casFeat_Hash = jcas.getRequiredFeatureDE(casType, "Hash", "uima.cas.Integer", featOkTst);

      // If a type system declares SentenceHash without Hash, the field is null and the code
      // becomes -1. While featOkTst is true, the accessors throw before that code reaches the CAS.
      casFeatCode_Hash = null == casFeat_Hash ? -1 : ((FeatureImpl) casFeat_Hash).getCode();
   }
}
