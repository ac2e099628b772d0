/*
 * Type-side partner of SentenceSignature. Its constructor registers the wrapper generator and
 * resolves the Signature string feature, caching it together with its numeric code. The
 * address-based getSignature and setSignature, and the cover class's own accessors, all use that
 * cached code to reach the string stored in the CAS.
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

public class SentenceSignature_Type extends Annotation_Type {

   @Override
   protected FSGenerator getFSGenerator() {
      return fsGenerator;
   }

   private final FSGenerator fsGenerator = new FSGenerator() {

      @Override
      public FeatureStructure createFS(final int addr, final CASImpl cas) {
         // With reuse on, one wrapper is stored per address, so repeated lookups of one structure
         // return the same object. With reuse off, a new wrapper is made each time.
         if (SentenceSignature_Type.this.useExistingInstance) {
            final TOP jfsFromCaddr = SentenceSignature_Type.this.jcas.getJfsFromCaddr(addr);
            if (null == jfsFromCaddr) {
               final FeatureStructure fs = new SentenceSignature(addr, SentenceSignature_Type.this);
               SentenceSignature_Type.this.jcas.putJfsFromCaddr(addr, fs);
               return fs;
            }
            return (FeatureStructure) jfsFromCaddr;
         } else {
            return new SentenceSignature(addr, SentenceSignature_Type.this);
         }
      }
   };

   public final static int typeIndexID = SentenceSignature.typeIndexID;

   public final static boolean featOkTst = JCasRegistry
         .getFeatOkTst("eu.weldavan.medusa.uima.types.SentenceSignature");

   /**
    * Null when the type system has no Signature feature. That is the condition the accessors
    * report through throwFeatMissing.
    */
   final Feature casFeat_Signature;

   final int casFeatCode_Signature;

   /**
    * Reads the string straight from the CAS for an address of this type. There is no wrapper and
    * no type check beyond the feature test.
    */
   public String getSignature(final int addr) {
      if (featOkTst && casFeat_Signature == null) {
         jcas.throwFeatMissing("Signature", "eu.weldavan.medusa.uima.types.SentenceSignature");
      }
      return ll_cas.ll_getStringValue(addr, casFeatCode_Signature);
   }

   public void setSignature(final int addr, final String v) {
      if (featOkTst && casFeat_Signature == null) {
         jcas.throwFeatMissing("Signature", "eu.weldavan.medusa.uima.types.SentenceSignature");
      }
      ll_cas.ll_setStringValue(addr, casFeatCode_Signature, v);
   }

   @SuppressWarnings("deprecation")
   public SentenceSignature_Type(final JCas jcas, final Type casType) {
      super(jcas, casType);

      casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

      // Signature must be declared as uima.cas.String under exactly that name, with its capital S.
      casFeat_Signature = jcas.getRequiredFeatureDE(casType,
            "Signature",
            "uima.cas.String",
            featOkTst);

      // A missing feature gives code -1. The accessors guard against it only while featOkTst is
      // true.
      casFeatCode_Signature = null == casFeat_Signature ? -1 : ((FeatureImpl) casFeat_Signature).getCode();
   }
}
