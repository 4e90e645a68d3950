/*
 * Holds one customer's member record and, when built, works out whether the customer is
 * VIP-eligible from the current clock, the VIP flag and the last membership date. Both
 * constructors copy their arguments into public fields and run the same eligibility check. Only
 * the first also sets the reference number.
 */
package com.example.workflow;

import java.util.Calendar;
import java.util.Date;

public class CustomerProfile {
    public int customerRefNum;
    public String name;
    public String address;
    public String postcode;
    public String email;
    public Boolean vipStatus;
    public Boolean vipEligible;
    public Date lastVIPMembership;

    /**
     * The date parameter is a java.sql.Date, which extends java.util.Date, so it is stored and
     * compared as a plain Date.
     */
    public CustomerProfile(int _customerRefNum, String _name, String _address, String _postcode, String _email, Boolean _vipStatus, java.sql.Date _vipMembershipDate)
    {
        customerRefNum = _customerRefNum;
        name = _name;
        address = _address;
        postcode = _postcode;
        email = _email;
        vipStatus = _vipStatus;
        lastVIPMembership = _vipMembershipDate;

        Date now = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        // The cutoff is six calendar months before now. Calendar clamps the day, so a cutoff taken
        // on the 31st lands on the last day of a shorter month.
        calendar.add(Calendar.MONTH, -6);
        Date sixMonthsAgo = calendar.getTime();

        // Eligible when the last membership is older than six months or the customer is currently VIP
        if (_vipMembershipDate.before(sixMonthsAgo)) {
            // A membership that ended seven months ago falls before the cutoff, so the customer is
            // eligible whatever vipStatus holds.
            vipEligible = true;
        } else if (vipStatus) {
            vipEligible = true;
        } else {
            // This branch runs only when the last membership is within the past six months and
            // vipStatus is false, for example two months ago and not VIP.
            vipEligible = false;
        }
    }

    /**
     * Leaves customerRefNum at 0, the int default.
     */
    public CustomerProfile(String _name, String _address, String _postcode, String _email, Boolean _vipStatus, java.sql.Date _vipMembershipDate)
    {
        name = _name;
        address = _address;
        postcode = _postcode;
        email = _email;
        vipStatus = _vipStatus;
        lastVIPMembership = _vipMembershipDate;

        Date now = new Date();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MONTH, -6);
        Date sixMonthsAgo = calendar.getTime();

        if (_vipMembershipDate.before(sixMonthsAgo)) {
            vipEligible = true;
        } else if (vipStatus) {
            vipEligible = true;
        } else {
            vipEligible = false;
        }
    }

    public String ToString()
    {
        // Fields are separated by single spaces, and null fields print as "null".
        return name + " " + address + " " + postcode + " " + email + " " + vipStatus + " " + vipEligible;
    }
}
