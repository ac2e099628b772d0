package eu.weldavan.medusa.uima.types;

import org.apache.uima.jcas.JCas;
import org.apache.uima.jcas.JCasRegistry;
import org.apache.uima.jcas.cas.TOP_Type;
import org.apache.uima.jcas.tcas.Annotation;

public class MWU extends Annotation {

   /**
    * Registered once at class load; getTypeIndexID returns this so the JCas can find the matching
    * MWU_Type.
    */
   @SuppressWarnings("hiding")
   public final static int typeIndexID = JCasRegistry.register(MWU.class);

   @SuppressWarnings("hiding")
   public final static int type = typeIndexID;

   @Override
   public int getTypeIndexID() {
      return typeIndexID;
   }

   protected MWU() {
      // no-op
   }

   /**
    * Wraps a feature structure already at CAS address addr; the generator in MWU_Type calls this.
    */
   public MWU(final int addr, final TOP_Type type) {
      // Feature initialization would occurs here if it was needed.
      super(addr, type);
      readObject();
   }

   public MWU(final JCas jcas) {
      // Feature initialization would occurs here if it was needed.
      super(jcas);
      readObject();
   }

   /**
    * begin and end are stored as given, with no check that begin is not past end.
    */
   public MWU(final JCas jcas, final int begin, final int end) {
      super(jcas);
      setBegin(begin);
      setEnd(end);
      readObject();
   }

   private void readObject() {
      // No implementation needed
   }
}
