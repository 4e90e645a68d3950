/*
 * Camunda service task that sets isVIP for the member with the process's email, ending VIP status
 * when the stored expiry date has passed. For a current VIP, the expiry is read through
 * DMS.GetVIPExpirationDate. If it is before now, the VIPStatus column is set false and the profile
 * is changed to match, so isVIP comes out false. A member not found, or any exception, gives isVIP
 * false.
 */
package com.example.workflow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Named;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;

@Named
public class check_vip_status implements JavaDelegate {

    @Override
    public void execute(DelegateExecution delegateExecution) throws Exception {
        DMS dms = new DMS();
        try {
            String email = (String) delegateExecution.getVariable("email");

            List<CustomerProfile> ls = queryMembersByEmail(dms, email);
            Date now = new Date();

            if (ls.size() >= 1) {
                if (ls.get(0).vipStatus) {
                    Date expiry = dms.GetVIPExpirationDate(ls.get(0).customerRefNum);
                    // A null expiry, which means no row or a read error, keeps the member VIP.
                    if (expiry != null) {
                        // An expiry one day before now ends VIP status, while one later than now
                        // keeps it.
                        if (expiry.before(now)) {
                            dms.Update("members", "VIPStatus", false, "`CustomerRefNum` = " + ls.get(0).customerRefNum);
                            // Changing the in-memory copy too lets isVIP below reflect the expiry
                            // without a second query.
                            ls.get(0).vipStatus = false;
                        }
                    }
                }
                delegateExecution.setVariable("isVIP", ls.get(0).vipStatus);

            } else {
                delegateExecution.setVariable("isVIP", false);
            }
        } catch (Exception e) {
            delegateExecution.setVariable("isVIP", false);
        } finally {
            dms.Close();
        }

    }

    /**
     * Same email lookup as in the other delegates' helpers.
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
