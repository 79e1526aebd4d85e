/*
 * Holds one tour entry's date, place and purpose as public fields that the list adapter reads
 * directly.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses;

public class TourListEntity {
    public String date, place, purpose;

    public TourListEntity(String date, String place, String purpose) {
        this.date = date;
        this.place = place;
        this.purpose = purpose;
    }

    public String getDate() {
        return date;
    }
}
