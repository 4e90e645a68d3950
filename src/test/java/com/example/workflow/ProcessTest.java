/*
 * Runs the order and vip processes through the engine as the application starts it, against the
 * real disp database, and checks the variables they return and the rows they write. Members use
 * emails under @process.test, removed first.
 */
package com.example.workflow;

import static com.example.workflow.DMSTest.daysFromToday;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;

import org.camunda.bpm.engine.HistoryService;
import org.camunda.bpm.engine.RuntimeService;
import org.camunda.bpm.engine.history.HistoricActivityInstance;
import org.camunda.bpm.engine.history.HistoricVariableUpdate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Points the Spring datasource, and with it the engine's own tables, at an in-memory H2 database;
 * DMS still opens its own connection to the member and order data.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:process-test")
public class ProcessTest {

    @Autowired
    RuntimeService runtimeService;

    @Autowired
    HistoryService historyService;

    DMS dms;

    @BeforeEach
    void open() throws Exception
    {
        dms = new DMS();
        DMSTest.deleteMembers(dms, "process.test");
    }

    @AfterEach
    void close()
    {
        dms.Close();
    }

    /**
     * Stores a member and, when expiry is given, its VIPExpiration.
     */
    void addMember(String email, boolean vip, java.sql.Date expiry)
    {
        // Every test member's membership date is 30 days back, which without VIP status is too
        // recent for eligibility.
        dms.Insert(new CustomerProfile("Test", "1 Test St", "T1", email, vip, daysFromToday(-30)));
        if (expiry != null) {
            // The email is quoted into the SQL condition text, so it must not contain a single
            // quote.
            dms.Update("members", "VIPExpiration", expiry, "Email = '" + email + "'");
        }
    }

    /**
     * Starts order for the email and returns the crm order it stored, checking its address.
     */
    Order placeOrder(String email, boolean expectedIsVIP)
    {
        // executeWithVariablesInReturn runs the instance in this thread and hands back its
        // variables, so isVIP can be checked right away.
        Map<String, Object> variables = runtimeService.createProcessInstanceByKey("order")
                .setVariables(Map.of("name", "Test", "address", "9 Order Rd", "postcode", "T9", "email", email))
                .executeWithVariablesInReturn().getVariables();
        assertEquals(expectedIsVIP, variables.get("isVIP"));

        // DMS.orderCache is expected to map the email to the ID of the crm order the process just
        // stored; get(0) fails the test if no such row exists.
        Order order = dms.QueryOrder("WHERE ID = " + DMS.orderCache.get(email)).get(0);
        assertEquals("9 Order Rd", order.address);
        assertEquals("Promised", order.state);
        return order;
    }

    @Test
    void orderOfCurrentVIPIsStoredAsVIP()
    {
        addMember("current@process.test", true, daysFromToday(30));
        // An expiry 30 days ahead keeps the member VIP, so the order is stored as VIP.
        assertTrue(placeOrder("current@process.test", true).VIP);
    }

    @Test
    void orderOfUnknownEmailIsAddedToCrmAsNonVIP()
    {
        assertFalse(placeOrder("nobody@process.test", false).VIP);
    }

    @Test
    void orderOfExpiredVIPEndsTheStatus()
    {
        // An expiry dated yesterday is expected to end the status: the order is non-VIP and the
        // member row's vipStatus is reset to false.
        addMember("expired@process.test", true, daysFromToday(-1));
        assertFalse(placeOrder("expired@process.test", false).VIP);
        assertFalse(dms.QueryMembers("WHERE Email = 'expired@process.test'").get(0).vipStatus);
    }

    @Test
    void orderOfNonVIPMemberIsStoredAsNonVIP()
    {
        addMember("plain@process.test", false, null);
        assertFalse(placeOrder("plain@process.test", false).VIP);

        // check_vip_status sets isVIP itself, before account_search does.
        HistoricActivityInstance check = historyService.createHistoricActivityInstanceQuery().activityId("check_vip_status")
                .orderByHistoricActivityInstanceStartTime().desc().list().get(0);
        // Engine history persists across tests in the same context, so the newest check_vip_status
        // run is taken; singleResult then requires that run to have written exactly one variable,
        // whose value must be false.
        HistoricVariableUpdate update = (HistoricVariableUpdate) historyService.createHistoricDetailQuery()
                .variableUpdates().activityInstanceId(check.getId()).singleResult();
        assertEquals(false, update.getValue());
    }

    @Test
    void vipEligibilityFollowsTheMember()
    {
        addMember("eligible@process.test", true, null);
        addMember("recent@process.test", false, null);
        assertEquals(true, checkEligibility("eligible@process.test"));
        assertEquals(false, checkEligibility("recent@process.test"));
        // An email with no member row is expected to give false, not a missing variable.
        assertEquals(false, checkEligibility("nobody@process.test"));
    }

    Object checkEligibility(String email)
    {
        // The vip process takes its input as vip_email and reports the result as isEligible.
        return runtimeService.createProcessInstanceByKey("vip").setVariable("vip_email", email)
                .executeWithVariablesInReturn().getVariables().get("isEligible");
    }
}
