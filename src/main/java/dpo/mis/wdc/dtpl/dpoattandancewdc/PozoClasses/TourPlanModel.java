/*
 * Serializable holder of public String fields for one tour-plan record; callers assign fields
 * directly, and the empty constructor sets nothing.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses;

import java.io.Serializable;

public class TourPlanModel implements Serializable {
    public String Id;
    public String TourDt;
    public String Place;
    public String Purpose;
    public String Remarks;
    public String Approve;
    public String ReasonStatus;
    public String Reason;
    public String ReasonDt;
    public String ApproveBy;
    public String ApprovedDt;
    public String ApproveStatus;
    public String amount;
    public String schemesubheadid1;
    /**
     * Id and id are separate fields that differ only in letter case, so make sure each caller
     * reads and writes the intended one.
     */
    public String id;
    public String schemesubheadid;
    public String schemeid;
    public String schemesubhead;
    public String componentheadname;

    public TourPlanModel() {
    }
}
