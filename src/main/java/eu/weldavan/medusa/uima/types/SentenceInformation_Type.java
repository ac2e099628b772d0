/*
 * Type-side partner of SentenceInformation. Its constructor registers a wrapper generator, then
 * resolves nr as uima.cas.Long and source as uima.cas.String, caching each Feature and its code.
 * Paired accessors take a raw address and use those codes to read or write the CAS directly. The
 * cover class reaches the same cached codes through its jcasType, so the order within the
 * constructor matters only in that each code is derived from its Feature just before it.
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

public class SentenceInformation_Type extends Annotation_Type {

   @Override
   protected FSGenerator getFSGenerator() {
      return fsGenerator;
   }

   private final FSGenerator fsGenerator = new FSGenerator() {

      @Override
      public FeatureStructure createFS(final int addr, final CASImpl cas) {
         // One wrapper per address when reuse is on: built and stored on the first request, and
         // returned as-is afterwards.
         if (SentenceInformation_Type.this.useExistingInstance) {
            final TOP jfsFromCaddr = SentenceInformation_Type.this.jcas.getJfsFromCaddr(addr);
            if (null == jfsFromCaddr) {
               final FeatureStructure fs = new SentenceInformation(addr, SentenceInformation_Type.this);
               SentenceInformation_Type.this.jcas.putJfsFromCaddr(addr, fs);
               return fs;
            }
            return (FeatureStructure) jfsFromCaddr;
         } else {
            return new SentenceInformation(addr, SentenceInformation_Type.this);
         }
      }
   };

   public final static int typeIndexID = SentenceInformation.typeIndexID;

   /**
    * Read once when the class loads. When it is false, the accessors skip the missing-feature
    * check entirely.
    */
   public final static boolean featOkTst = JCasRegistry
         .getFeatOkTst("eu.weldavan.medusa.uima.types.SentenceInformation");

   /**
    * Null when the type system lacks nr; casFeatCode_nr is then -1.
    */
   final Feature casFeat_nr;

   final int casFeatCode_nr;

   /**
    * addr must be the address of a SentenceInformation structure; this method only checks that the
    * feature exists, not the type at addr.
    */
   public long getNr(final int addr) {
      if (featOkTst && casFeat_nr == null) {
         jcas.throwFeatMissing("nr", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      return ll_cas.ll_getLongValue(addr, casFeatCode_nr);
   }

   public void setNr(final int addr,
         final long v)
   {
      if (featOkTst && casFeat_nr == null) {
         jcas.throwFeatMissing("nr", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      ll_cas.ll_setLongValue(addr, casFeatCode_nr, v);
   }

   /**
    * Null when the type system lacks source; getSource and setSource test this field before using
    * the code.
    */
   final Feature casFeat_source;

   final int casFeatCode_source;

   public String getSource(final int addr) {
      if (featOkTst && casFeat_source == null) {
         jcas.throwFeatMissing("source", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      return ll_cas.ll_getStringValue(addr, casFeatCode_source);
   }

   public void setSource(final int addr,
         final String v)
   {
      if (featOkTst && casFeat_source == null) {
         jcas.throwFeatMissing("source", "eu.weldavan.medusa.uima.types.SentenceInformation");
      }
      ll_cas.ll_setStringValue(addr, casFeatCode_source, v);
   }

   @SuppressWarnings("deprecation")
   public SentenceInformation_Type(final JCas jcas,
         final Type casType)
   {
      super(jcas, casType);

      // Registering before the features are resolved means the CAS can already build
      // SentenceInformation wrappers for this type.
      casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

      // nr must be declared as uima.cas.Long; a different range type does not match this lookup.
      casFeat_nr = jcas.getRequiredFeatureDE(casType, "nr", "uima.cas.Long", featOkTst);

      casFeatCode_nr = null == casFeat_nr ? -1 : ((FeatureImpl) casFeat_nr).getCode();

      casFeat_source = jcas.getRequiredFeatureDE(casType,
            "source",
            "uima.cas.String",
            featOkTst);

      // Same mapping as for nr: if source is absent, the code is -1 and the Feature is null, so
      // with featOkTst true the accessors throw instead of using -1.
      casFeatCode_source = null == casFeat_source ? -1 : ((FeatureImpl) casFeat_source).getCode();
   }
}
