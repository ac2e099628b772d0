/*
 * Supplies the type-side object for MWU, an annotation with no features of its own. The
 * constructor registers a generator with the CAS, so every feature structure of this type, known
 * by its integer address, is handed out as an MWU wrapper. The generator can keep one wrapper per
 * address.
 */
package eu.weldavan.medusa.uima.types;

import org.apache.uima.cas.FeatureStructure;
import org.apache.uima.cas.Type;
import org.apache.uima.cas.impl.CASImpl;
import org.apache.uima.cas.impl.FSGenerator;
import org.apache.uima.cas.impl.TypeImpl;
import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP;
import org.apache.uima.jcas.tcas.Annotation_Type;

public class MWU_Type extends Annotation_Type {

   @Override
   protected FSGenerator getFSGenerator() {
      return fsGenerator;
   }

   private final FSGenerator fsGenerator = new FSGenerator() {

      @Override
      public FeatureStructure createFS(final int addr, final CASImpl cas) {
         // When reuse is on, the first request for an address builds an MWU and stores it, and
         // later requests get that same object back. When reuse is off, each call makes a fresh
         // wrapper, so two wrappers of one structure are not identical.
         if (MWU_Type.this.useExistingInstance) {
            final TOP jfsFromCaddr = MWU_Type.this.jcas.getJfsFromCaddr(addr);
            if (null == jfsFromCaddr) {
               final FeatureStructure fs = new MWU(addr, MWU_Type.this);
               MWU_Type.this.jcas.putJfsFromCaddr(addr, fs);
               return fs;
            }
            return (FeatureStructure) jfsFromCaddr;
         } else {
            return new MWU(addr, MWU_Type.this);
         }
      }
   };

   public final static int typeIndexID = MWU.typeIndexID;

   public final static boolean featOkTst = JCasRegistry.getFeatOkTst("eu.weldavan.medusa.uima.types.MWU");

   @SuppressWarnings("deprecation")
   public MWU_Type(final JCas jcas, final Type casType) {
      super(jcas, casType);

      casImpl.getFSClassRegistry().addGeneratorForType((TypeImpl) this.casType, getFSGenerator());

   }

}
