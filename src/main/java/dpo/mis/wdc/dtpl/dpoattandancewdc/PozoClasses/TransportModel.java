/*
 * Holds one travel item of a claim as nine public strings, set in constructor order. Amount and
 * distance stay text, so any arithmetic on them needs parsing first.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses;

public class TransportModel {
    public String datetime, datetimeD, modeOfTravel, transportId, from, to, amount, Imagepath, distance;

    public TransportModel(String datetime, String datetimeD, String modeOfTravel, String transportId, String from, String to, String amount, String Imagepath, String distance) {
        this.datetime = datetime;
        this.datetimeD = datetimeD;
        this.modeOfTravel = modeOfTravel;
        this.transportId = transportId;
        this.from = from;
        this.to = to;
        this.amount = amount;
        this.Imagepath = Imagepath;
        this.distance = distance;
    }
}
