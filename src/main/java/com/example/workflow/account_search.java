/*
 * Camunda service task that looks up a member by the process's email variable, records whether
 * they are VIP and, on a match, stores a new "Promised" order in crm. The member's reference
 * number and the new order id are put into DMS's static caches under the email for later steps.
 * When no member matches, the task raises the BPMN error "AccountNotFoundError" for the process
 * model to catch.
 */
package com.example.workflow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Named;

import org.camunda.bpm.engine.delegate.BpmnError;
import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;

@Named
public class account_search implements JavaDelegate {

    @Override
    public void execute(DelegateExecution delegateExecution) throws Exception {
        // Set first so isVIP stays false whenever the lookup fails or finds nobody.
        delegateExecution.setVariable("isVIP", false);
        DMS dms = new DMS();
        try {
            String name = (String) delegateExecution.getVariable("name");
            String address = (String) delegateExecution.getVariable("address");
            String postcode = (String) delegateExecution.getVariable("postcode");
            String email = (String) delegateExecution.getVariable("email");

            List<CustomerProfile> results = queryMembersByEmail(dms, email);

            if (results.size() > 0) {
                // Only the first match counts when several members share the email.
                delegateExecution.setVariable("isVIP", results.get(0).vipStatus);
                DMS.customerCache.put(email, Long.valueOf(results.get(0).customerRefNum));

                Order order = new Order(address, "Promised", results.get(0).vipStatus);
                // Insert returns -1 on failure, and that value is cached as it is.
                DMS.orderCache.put(email, Long.valueOf(dms.Insert(order)));
            } else {
                throw new BpmnError("AccountNotFoundError");
            }
        } catch (BpmnError b) {
            System.out.println("FALSE ALARM");
            throw new BpmnError("AccountNotFoundError");
        } catch (Exception e) {
            System.out.println("CAUGHT");
        } finally {
            dms.Close();
        }

    }

    /**
     * Binds the email as a parameter and maps each matching row the same way DMS.QueryMembers
     * does. try-with-resources closes the statement and result set, and any error is thrown to
     * execute, so a failed lookup is not taken for an unknown account.
     */
    private static List<CustomerProfile> queryMembersByEmail(DMS dms, String email) throws Exception {
        List<CustomerProfile> records = new ArrayList<CustomerProfile>();
        try (PreparedStatement query = dms.con.prepareStatement("SELECT * FROM members WHERE `Email` = ?")) {
            query.setString(1, email);
            try (ResultSet results = query.executeQuery()) {
                while (results.next()) {
                    records.add(new CustomerProfile(results.getInt(1), results.getString(2), results.getString(3), results.getString(4), results.getString(5), results.getBoolean(6), results.getDate(7)));
                }
            }
        }
        return records;
    }
}
