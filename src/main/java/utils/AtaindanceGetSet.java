/*
 * Serializable holder of public String attendance fields with an empty constructor; callers fill
 * it directly.
 */
package utils;

import java.io.Serializable;

public class AtaindanceGetSet implements Serializable {
    public String address, time;
    public String logitude, latitude, Stime, date, inTime, outTime, Id, workduration;

    public AtaindanceGetSet() {

    }
}
