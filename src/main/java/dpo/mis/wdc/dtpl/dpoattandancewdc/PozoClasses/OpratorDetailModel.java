/*
 * Holds an operator's id, name and district id, set once at construction; only the id and the name
 * can be read back.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses;

public class OpratorDetailModel {
    private String id, operatorName, districtId;

    public OpratorDetailModel(String id, String operatorName, String districtId) {
        this.id = id;
        this.operatorName = operatorName;
        this.districtId = districtId;
    }

    public String getId() {
        return id;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
