/*
 * Builds each web-service endpoint as a static String by appending a method name to mainUrl. The
 * dpm.mainUrl system property can replace the default base address.
 */
package utils;

public class APIurls {
    /**
     * The property is read once, when the class initializes. Every endpoint below is concatenated
     * at that moment, so assigning mainUrl later leaves the endpoint strings unchanged.
     */
    public static String mainUrl = System.getProperty("dpm.mainUrl", "https://service.example/DPMWebService.asmx");

    public static String loginUrl = mainUrl + "/userlogin";

    public static String getAllMaster = mainUrl + "/getAllMaster";
    public static String getScheme = mainUrl + "/getScheme";
    public static String changePassword = mainUrl + "/changePassword";
    public static String forgotPassword = mainUrl + "/forgotPassword";
    public static String loginWithFingerPrint = mainUrl + "/loginWithFingerPrint";
    public static String getUserHistroy = mainUrl + "/getUserHistroy";
    public static String leaveRequest = mainUrl + "/leaveRequest";
    public static String addTourPlan = mainUrl + "/addTourPlan";
    public static String addTAClaim = mainUrl + "/addTAClaim";
    public static String getSEforDPM = mainUrl + "/getSEforDPM";
    public static String DEOAttendance = mainUrl + "/DEOAttendance";
    public static String dailyVisitEntry = mainUrl + "/dailyVisitEntry";
    public static String getListofTourPlan = mainUrl + "/getListofTourPlan";
    public static String updateReasonDetails = mainUrl + "/updateReasonDetails";
    public static String submitExpenseDetails = mainUrl + "/submitExpenseDetails";

    public static String api = "123";


    /**
     * This field is declared after api, but it is still built from mainUrl, because static fields
     * initialize in text order and mainUrl comes first.
     */
    public static String localSavedDetails = mainUrl + "/localSavedDetails";
}
