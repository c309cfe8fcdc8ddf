package styles;

/**
 * Each array is kept in ascending id order, as Android's styled-attribute lookup expects; keep
 * that order when adding ids.
 */
public abstract class AttrIds {

   public static final int[] ATTRS_FIRST = {
          16842960,
          2130968961,
          2130969015,
          2130969026,
          2130969209,
          2130969506,
          2130969507,
          2130969508,
          2130969509,
          2130969510,
          2130969544
   };

   public static final int[] ATTRS_SECOND = {
          16842755,
          16843245,
          2130968637,
          2130969462
   };

   public static final int[] ATTRS_THIRD = {
          16844014,
          2130968578,
          2130969393,
          2130969845
   };

   public static final int[] ATTRS_FOURTH = {
          2130969621
   };

   public static final int[] ATTRS_FIFTH = {
          16842753,
          16842960,
          2130969550
   };
}
