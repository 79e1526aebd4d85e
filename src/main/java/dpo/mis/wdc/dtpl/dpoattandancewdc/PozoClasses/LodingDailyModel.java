/*
 * Plain holder for one expense row: seven public String fields are filled by the constructor and
 * can be read or replaced through matching getters and setters. Nothing here parses or checks the
 * values, so days, amount and rate stay as the text passed in, and callers must convert them
 * before doing arithmetic.
 */
package dpo.mis.wdc.dtpl.dpoattandancewdc.PozoClasses;

public class LodingDailyModel {
    public String dateDept,dateArrival,days,typeofExpense,amount,  filename,rate;

    /**
     * All seven parameters are Strings, so the compiler cannot catch two arguments passed in
     * swapped positions; callers must follow this exact order, with filename and rate last.
     */
    public LodingDailyModel(String dateDept, String dateArrival, String days, String typeofExpense, String amount, String filename,String rate) {
        this.filename = filename;
        this.dateDept = dateDept;
        this.dateArrival = dateArrival;
        this.days = days;
        this.typeofExpense = typeofExpense;
        this.amount = amount;
        this.rate=rate;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getDateDept() {
        return dateDept;
    }

    public void setDateDept(String dateDept) {
        this.dateDept = dateDept;
    }

    public String getDateArrival() {
        return dateArrival;
    }

    public void setDateArrival(String dateArrival) {
        this.dateArrival = dateArrival;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getTypeofExpense() {
        return typeofExpense;
    }

    public void setTypeofExpense(String typeofExpense) {
        this.typeofExpense = typeofExpense;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
