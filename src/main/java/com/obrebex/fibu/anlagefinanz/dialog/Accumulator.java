package com.obrebex.fibu.anlagefinanz.dialog;

class Accumulator {
   
   private double start=0d;
   private double delta=0d;
   private double extent=0d;
   private double balance=0d;
   
   /**
    * @return the start
    */
   public double getStart() {
      return start;
   }
   /**
    * @param start the start to set
    */
   public void setStart(double start) {
      this.start = start;
      if (start<0d) {
         System.out.println(decode(""));
      }
   }
   /**
    * @return the delta
    */
   public double getDelta() {
      return delta;
   }
   /**
    * @param delta the delta to add
    */
   public void addDelta(double delta) {
      this.delta += delta;
   }
   /**
    * @return the extent
    */
   public double getExtent() {
      return extent;
   }
   /**
    * @param extent the extent to add
    */
   public void addExtent(double extent) {
      this.extent += extent;
   }
   
   /**
    * @return the balance
    */
   public double getBalance() {
      return balance;
   }
   /**
    * @param balance the balance to add
    */
   public void addBalance(double balance) {
      this.balance += balance;
   }
   // XOR-decodes an obfuscated string literal with a five-value key
   private static String decode(String text){char[] chars=text.toCharArray();for(int pos=0;pos<chars.length;pos++)chars[pos]^=pos%5==0?0x0062:pos%5==1?0x001e:pos%5==2?0x0025:pos%5==3?0x0067:0x0059;return new String(chars);}

}
