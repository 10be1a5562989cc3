/*
 * Turns a main card type id, plus a sub id for some types, into a display name by picking a string
 * resource name in a switch and looking it up in the calling app's resources. Unknown ids return
 * an empty string without touching resources, while known ids depend on a string resource of the
 * chosen name existing in the context's package.
 */
package kernal.idcard.camera;

import android.content.Context;
import android.content.res.Resources;

/**
 * 主类别分类
 *
 */

public class IdCardType {

    /**
     * Static and stateless, so any code with a Context can call it; subId is read only for main
     * ids 1001, 2010, 2012 and 2013 and is ignored for all others.
     */
    public static String getIdName(Context context,int id,int subId){
        // name of the string resource holding the card type's display name
        String name;
        switch (id){
            case 2:
                name = "ID_card";
                break;
            case 4:
                name = "Interim_ID_card";
                break;
            case 5:
                name = "china_driver";
                break;
            case 6:
                name = "china_driving_license";
                break;
            case 7:
                name = "ChineseOfficer";
                break;
            case 9:
                name = "EPT_HK_Macau";
                break;
            case 10:
                name = "TRTTTMTP";
                break;
            case 11:
                name = "MRTTTP";
                break;
            case 12:
                name = "visa";
                break;
            case 13:
                name = "passport";
                break;
            case 14:
                name = "HRPO";
                break;
            case 15:
                name = "HRPR";
                break;
            case 16:
                name = "Household_Register";
                break;
            case 22:
                name = "NEEPT_HK_Macau";
                break;
            case 25:
                name = "NTRTTTMTP";
                break;
            case 26:
                name = "NTRTTTMTP_01";
                break;
            case 28:
                name = "china_driver01";
                break;
            case 29:
                name = "New_MRTTTP";
                break;
            case 30:
                name = "China_Driving_License_Vice_Page";
                break;
            case 31:
                name = "Residence_permitforHMT_residents_Portrait_Page";
                break;
            case 32:
                name = "Residence_permitforHMT_residents_Authority_Page";
                break;
            case 33:
                name = "Permanent_Residence_Permit_for_Aliens_Portrait_Page";
                break;
            case 1001:
                // For 1001, sub ids 1 and 2 choose their own names; any other value, including 0
                // or a negative one, falls to the else branch.
                if(subId == 1){
                    name = "HK_IDcard";
                }else if(subId == 2){
                    name = "HK_IDcard_2018";
                }else {
                    // This fallback is the same name main id 16 uses, so both resolve to the same
                    // display text.
                    name = "Household_Register";
                }
                break;
            case 1005:
                name = "IDCard_Macau";
                break;
            case 1012:
                name = "New_IDCard_Macau";
                break;
            case 1013:
                name = "Shenzhen_Resident_Permit";
                break;
            case 1021:
                name = "Beijingsscard";
                break;
            case 1030:
                name = "National_health_insurance_card";
                break;
            case 1031:
                name = "Taiwan_IDcard_front";
                break;
            case 1032:
                name = "Taiwan_IDcard_reverse";
                break;
            case 1039:
                name = "CXSS_Card_Portrait_Page";
                break;
            case 1041:
                name = "CFSS_Card_Portrait_Page";
                break;
            case 2001:
                name = "MyKad";
                break;
            case 2002:
                name = "California_driver_license";
                break;
            case 2003:
                name = "Driver_license";
                break;
            case 2004:
                name = "Singapore_IDcard";
                break;
            case 2009:
                name = "TD1_Machine_Readable_Travel_Documents";
                break;
            case 2010:
                // Same three-way pattern as 1001: sub id 1 gives the KEPT name, 2 the KPT name,
                // and every other value gives the same name as main id 2011.
                if(subId == 1){
                    name = "Indonesia_Id_Card_KEPT";
                }else if(subId == 2){
                    name = "Indonesia_Id_Card_KPT";
                }else {
                    name = "Thailand_id_card";
                }
                break;
            case 2011:
                name = "Thailand_id_card";
                break;
            case 2012:
                // Four outcomes here: sub ids 1, 2 and 3 each map to a name, and any other sub id
                // maps to the same name main id 2014 uses.
                if(subId == 1){
                    name = "Thailand_Driving_License";
                }else if(subId == 2){
                    name = "Thailand_Driving_License_private";
                }else if(subId == 3){
                    name = "Mexico_I_Portrait_Page_DE";
                }else {
                    name = "Mexico_I_Reverse_Page";
                }
                break;
            case 2013:
                // Traced example: getIdName(ctx, 2013, 2) takes this case, matches the second
                // branch and looks up the resource named Mexico_I_Portrait_Page_C; with sub id 9
                // it would look up Mexico_I_Reverse_Page instead.
                if(subId == 1){
                    name = "Mexico_I_Portrait_Page_AB";
                }else if(subId == 2){
                    name = "Mexico_I_Portrait_Page_C";
                }else if(subId == 3){
                    name = "Mexico_I_Portrait_Page_DE";
                }else {
                    name = "Mexico_I_Reverse_Page";
                }
                break;
            case 2014:
                name = "Mexico_I_Reverse_Page";
                break;
            case 2021:
                name = "Malaysia_Driving_license";
                break;
            case 2022:
                name = "Philippine_ID_card";
                break;
            case 2031:
                name = "Singapore_Driving_License";
                break;
            case 2041:
                name = "Indonesia_Driving_License";
                break;
            case 2051:
                name = "Japan_Driving_License";
                break;
            case 3000:
                name = "mrz";
                break;
            default:
                // Returning here skips the resource lookup entirely, so an unlisted id such as 1
                // or 3001 yields an empty string rather than an exception.
                return "";
        }
        Resources resources = context.getResources();
        // getIdentifier resolves the name at run time within the app's own package. If no string
        // of that name exists, it returns 0 and getString then throws Resources.NotFoundException,
        // so every name above needs a matching string resource.
        return context.getString(resources.getIdentifier(name, "string", context.getPackageName()));
    }
}
