/*
 * Camunda service task that sets the isEligible process variable for the member whose email is in
 * the vip_email variable, using the vipEligible value that CustomerProfile computes. If no member
 * matches, or any exception is thrown during the task, isEligible is false.
 */
package com.example.workflow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;

@Named
public class check_vip_eligibility implements JavaDelegate {
    @Override
    public void execute(DelegateExecution delegateExecution) throws Exception {
        try {
            String email = (String) delegateExecution.getVariable("vip_email");

            DMS dms = new DMS();
            List<CustomerProfile> ls = queryMembersByEmail(dms, email);

            if (ls.size() >= 1) {
                // The first matching row decides. Eligibility is computed when the profile is
                // built, so it reflects the clock at this call.
                delegateExecution.setVariable("isEligible", ls.get(0).vipEligible);
            } else {
                delegateExecution.setVariable("isEligible", false);
            }

            dms.Close();
        } catch (Exception e) {
            delegateExecution.setVariable("isEligible", false);
        }

    }

    /**
     * Same email lookup as in account_search. An error returns the rows collected before it.
     */
    private static List<CustomerProfile> queryMembersByEmail(DMS dms, String email) {
        List<CustomerProfile> records = new ArrayList<CustomerProfile>();
        try (PreparedStatement query = dms.con.prepareStatement("SELECT * FROM members WHERE `Email` = ?")) {
            query.setString(1, email);
            try (ResultSet results = query.executeQuery()) {
                while (results.next()) {
                    records.add(new CustomerProfile(results.getInt(1), results.getString(2), results.getString(3), results.getString(4), results.getString(5), results.getBoolean(6), results.getDate(7)));
                }
            }
        } catch (Exception e) {
        }
        return records;
    }
}
