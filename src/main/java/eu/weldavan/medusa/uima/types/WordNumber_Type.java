/*
 * Type-side partner of WordNumber. Its constructor registers a generator, so CAS structures of
 * this type come back as WordNumber objects. It then resolves number as uima.cas.Integer and
 * caches the Feature and its code. The address-based accessors here and the cover class's
 * accessors both depend on that cached code.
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

public class WordNumber_Type extends Annotation_Type {

   @Override
   protected FSGenerator getFSGenerator() {
      return fsGenerator;
   }

   private final FSGenerator fsGenerator = new FSGenerator() {

      @Override
      public FeatureStructure createFS(final int addr, final CASImpl cas) {
         // With reuse on, a miss creates and stores a WordNumber for addr, and a hit returns the
         // stored one. Otherwise each call returns a fresh wrapper.
         if (WordNumber_Type.this.useExistingInstance) {
            final TOP jfsFromCaddr = WordNumber_Type.this.jcas.getJfsFromCaddr(addr);
            if (null == jfsFromCaddr) {
               final FeatureStructure fs = new WordNumber(addr, WordNumber_Type.this);
               WordNumber_Type.this.jcas.putJfsFromCaddr(addr, fs);
               return fs;
            }
            return (FeatureStructure) jfsFromCaddr;
         } else {
            return new WordNumber(addr, WordNumber_Type.this);
         }
      }
   };

   public final static int typeIndexID = WordNumber.typeIndexID;

   public final static boolean featOkTst = JCasRegistry.getFeatOkTst("eu.weldavan.medusa.uima.types.WordNumber");

   /**
    * Null if the type system lacks number; the accessors check this field.
    */
   final Feature casFeat_number;

   final int casFeatCode_number;

   /**
    * addr must point at a WordNumber structure; only the presence of the feature is checked here.
    */
   public int getNumber(final int addr) {
      if (featOkTst && casFeat_number == null) {
         jcas.throwFeatMissing("number", "eu.weldavan.medusa.uima.types.WordNumber");
      }
      return ll_cas.ll_getIntValue(addr, casFeatCode_number);
   }

   public void setNumber(final int addr, final int v) {
      if (featOkTst && casFeat_number == null) {
         jcas.throwFeatMissing("number", "eu.weldavan.medusa.uima.types.WordNumber");
      }
      ll_cas.ll_setIntValue(addr, casFeatCode_number, v);
   }

   @SuppressWarnings("deprecation")
   public WordNumber_Type(final JCas jcas, final Type casType) {
      super(jcas, casType);

      casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

      // number must be declared as uima.cas.Integer; featOkTst is passed along with the name and
      // range.
      casFeat_number = jcas.getRequiredFeatureDE(casType,
            "number",
            "uima.cas.Integer",
            featOkTst);

      // When the feature is absent, the code is -1. With featOkTst true, the accessors throw
      // before that value is used.
      casFeatCode_number = null == casFeat_number ? -1 : ((FeatureImpl) casFeat_number).getCode();
   }
}
