/*
 * Holds an event's track, index and weight, prints them through a PrintWriter, reads them from an
 * XmlElement, and sorts events by index, then track index, then weight.
 */
package com.obrebex.fibu.anlagefinanz.dialog;

import com.obrebex.sequencer.table.PitchClass;
import com.obrebex.tools.xml.XmlElement;

import java.io.PrintWriter;

public class ScheduledEvent implements Comparable {
   private PitchClass track;
   private int index;
   private double weight;

   public ScheduledEvent(PitchClass track, int index, double weight) {
      setTrack(track);
      setIndex(index);
      setWeight(weight);
   }

   /**
    * The new event shares the same PitchClass reference; only the index and weight values are
    * copied.
    */
   public ScheduledEvent copy() {
      return new ScheduledEvent(track, index, weight);
   }

   /**
    * The track is written as its integer index, so a null track fails here with a
    * NullPointerException.
    */
   public void writeTo(PrintWriter pw) {
      pw.print(decode(""));
      pw.print(decode("") + track.getIndex() + "");
      pw.print(decode("") + index + "");
      pw.print(decode("") + weight + "");
      pw.println(decode(""));
   }

   /**
    * Missing attributes default to 0, 0 and 0.0; the track is rebuilt from its integer via
    * PitchClass.of.
    */
   public void readFrom(XmlElement e) {
      track = PitchClass.of(e.getInt(decode(""), 0));
      index = e.getInt(decode(""), 0);
      weight = e.getDouble(decode(""), 0d);
   }

   /**
    * @return the track
    */
   public PitchClass getTrack() {
      return track;
   }

   /**
    * @param track
    *           the track to set
    */
   public void setTrack(PitchClass track) {
      this.track = track;
   }

   /**
    * @return the index
    */
   public int getIndex() {
      return index;
   }

   /**
    * @param index
    *           the index to set
    */
   public void setIndex(int index) {
      this.index = index;
   }

   /**
    * @return the weight
    */
   public double getWeight() {
      return weight;
   }

   /**
    * @param weight
    *           the weight to set
    */
   public void setWeight(double weight) {
      this.weight = weight;
   }

   /**
    * Index decides first, so an event at index 2 sorts before one at index 5 whatever their
    * tracks; ties go to the lower track index, then lower weight. Non-ScheduledEvent arguments
    * throw ClassCastException.
    */
   public int compareTo(Object o) {
      ScheduledEvent other = (ScheduledEvent) o;
      if (other.getIndex() > getIndex())
         return -1;
      else if (other.getIndex() < getIndex())
         return 1;
      else if (other.getTrack().getIndex() > getTrack().getIndex())
         return -1;
      else if (other.getTrack().getIndex() < getTrack().getIndex())
         return 1;
      else if (other.getWeight() > getWeight())
         return -1;
      else if (other.getWeight() < getWeight())
         return 1;
      else
         return 0;
   }
   // XOR-decodes an obfuscated string literal with a five-value key
   private static String decode(String text){char[] chars=text.toCharArray();for(int pos=0;pos<chars.length;pos++)chars[pos]^=pos%5==0?0x007e:pos%5==1?0x0016:pos%5==2?0x006b:pos%5==3?0x003a:0x001b;return new String(chars);}

}
