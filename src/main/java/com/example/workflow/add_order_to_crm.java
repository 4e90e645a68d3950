/*
 * Camunda service task that stores a "Promised" crm order using the process's address and isVIP
 * variables. It then caches the returned order id, or -1, under the customer's email in
 * DMS.orderCache.
 */
package com.example.workflow;

import javax.inject.Named;

import org.camunda.bpm.engine.delegate.DelegateExecution;
import org.camunda.bpm.engine.delegate.JavaDelegate;

@Named
public class add_order_to_crm implements JavaDelegate {

    @Override
    public void execute(DelegateExecution delegateExecution) throws Exception {
        String address = (String)delegateExecution.getVariable("address");
        Boolean vip = (Boolean)delegateExecution.getVariable("isVIP");
        String email = (String)delegateExecution.getVariable("email");
        String state = "Promised";

        Order order = new Order(address, state, vip);

        DMS dms = new DMS();
        try {
            DMS.orderCache.put(email, Long.valueOf(dms.Insert(order)));
        } finally {
            dms.Close();
        }
    }
}
