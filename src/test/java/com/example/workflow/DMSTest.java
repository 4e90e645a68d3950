/*
 * Tests of DMS's public calls against the real disp database, and of the VIP eligibility rule and
 * order text that CustomerProfile and Order hold. Rows use emails under @dms.test, removed first.
 */
package com.example.workflow;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DMSTest {

    DMS dms;

    /**
     * Builds a java.sql.Date from today's local date shifted by the given number of days, so -30
     * gives the day thirty days ago and 0 gives today; results compare through toString, which
     * ignores time of day.
     */
    static Date daysFromToday(int days)
    {
        return Date.valueOf(LocalDate.now().plusDays(days));
    }

    /**
     * Removes the members a test run stored under the given email domain, so runs can repeat.
     */
    static void deleteMembers(DMS dms, String domain) throws Exception
    {
        // The LIKE pattern "%@" + domain matches every email ending in that domain, so the tests
        // in this class only ever remove their own rows.
        try (PreparedStatement delete = dms.con.prepareStatement("DELETE FROM members WHERE `Email` LIKE ?")) {
            delete.setString(1, "%@" + domain);
            delete.executeUpdate();
        }
    }

    @BeforeEach
    void open() throws Exception
    {
        dms = new DMS();
        // Clearing before each test, not only after, removes rows a failed earlier run left
        // behind, which would otherwise break counts such as the two members expected below.
        deleteMembers(dms, "dms.test");
    }

    @AfterEach
    void close()
    {
        dms.Close();
    }

    @Test
    void insertedMembersAreReadBack()
    {
        dms.Insert(new CustomerProfile("Vera", "1 Road", "V1", "vip@dms.test", true, daysFromToday(-400)));
        dms.Insert(new CustomerProfile("Nora", "2 Road", "N2", "plain@dms.test", false, daysFromToday(-30)));

        // Ordering by Email puts plain@ before vip@, so the indexes below are fixed.
        List<CustomerProfile> members = dms.QueryMembers("WHERE Email LIKE '%@dms.test' ORDER BY Email");
        assertEquals(2, members.size());
        CustomerProfile plain = members.get(0);
        CustomerProfile vip = members.get(1);
        // A non-VIP member whose membership began 30 days ago is expected to be neither VIP nor
        // eligible, both printed as false.
        assertEquals("Nora 2 Road N2 plain@dms.test false false", plain.ToString());
        assertEquals(daysFromToday(-30).toString(), plain.lastVIPMembership.toString());
        // The VIP member was inserted with a date 400 days back, yet today's date is expected on
        // reading it back.
        assertEquals(daysFromToday(0).toString(), vip.lastVIPMembership.toString());
        assertTrue(vip.customerRefNum > 0);
    }

    @Test
    void insertedOrderIsFoundAndUpdated()
    {
        long id = dms.Insert(new Order("3 Road", "Promised", true));
        assertTrue(id > 0);

        // The last argument is raw SQL condition text, here built from the generated ID.
        dms.Update("crm", "State", "Delivered", "ID = " + id);

        List<Order> orders = dms.QueryOrder("WHERE ID = " + id);
        assertEquals(1, orders.size());
        assertEquals(id + ",3 Road,Delivered,true", orders.get(0).ToString());
    }

    @Test
    void expirationDateIsReadByReferenceNumber()
    {
        dms.Insert(new CustomerProfile("Exa", "4 Road", "E4", "expiry@dms.test", true, daysFromToday(0)));
        dms.Update("members", "VIPExpiration", daysFromToday(10), "Email = 'expiry@dms.test'");
        int refNum = dms.QueryMembers("WHERE Email = 'expiry@dms.test'").get(0).customerRefNum;

        assertEquals(daysFromToday(10).toString(), dms.GetVIPExpirationDate(refNum).toString());
        // An unknown reference number is expected to give null rather than throw.
        assertNull(dms.GetVIPExpirationDate(-1));
    }

    @Test
    void eligibleWhenMembershipIsOldOrCustomerIsVIP()
    {
        assertTrue(new CustomerProfile("A", "", "", "", false, daysFromToday(-200)).vipEligible);
        assertTrue(new CustomerProfile("B", "", "", "", true, daysFromToday(-60)).vipEligible);
        // A non-VIP member dated 60 days back is not eligible, while one dated 200 days back is,
        // so the age limit lies between them.
        assertFalse(new CustomerProfile("C", "", "", "", false, daysFromToday(-60)).vipEligible);
    }

    @Test
    void orderTextHoldsIdOnlyWhenSet()
    {
        assertEquals("7,5 Road,Promised,false", new Order(7, "5 Road", "Promised", false).ToString());
        assertEquals("5 Road,Promised,true", new Order("5 Road", "Promised", true).ToString());
    }
}
