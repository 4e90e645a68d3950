/*
 * Wraps one JDBC connection to a MySQL database and offers read, insert and update helpers for the
 * members and crm tables, turning rows into CustomerProfile and Order objects. The constructor
 * opens the connection, and Close must be called once the caller is done. Each workflow delegate
 * creates its own instance. The static fields are shared by every instance, and the delegates use
 * the two caches to pass keys between steps, keyed by customer email. Most methods swallow
 * exceptions and return an empty list, -1 or null, so callers see failure only through those
 * values.
 */
package com.example.workflow;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class DMS {

    /**
     * Package-private so the delegates' own query helpers can prepare statements on it. It stays
     * null if the constructor fails to connect.
     */
    Connection con;

    public static long orderID = 0;
    public static long customerRefNum = 0;

    /**
     * Hashtable-backed and static, so entries put through one instance are visible to later steps
     * in the same JVM. Keys are customer emails, and values are order ids or member reference
     * numbers.
     */
    public static Dictionary<String, Long> orderCache = new Hashtable<>();
    public static Dictionary<String, Long> customerCache = new Hashtable<>();

    public DMS()
    {
        try
        {
            // Loads the MySQL driver class so DriverManager can find it.
            Class.forName("com.mysql.jdbc.Driver");
            con = DriverManager.getConnection("jdbc:mysql://localhost/disp","Java","<DB_PASSWORD>");
            System.out.println("DMS | DATABASE CONNECTION SUCCESSFUL");
        }
        catch(Exception e)
        {
            // On failure con stays null, so later calls throw inside their own try blocks and
            // return their fallback values.
            System.out.println("DMS | DATABASE CONNECTION FAILED");
            System.out.println(e);
        }
    }

    /**
     * Appends _query verbatim after "SELECT * FROM members ", so callers pass the whole clause,
     * for example a WHERE clause, or an empty string to get every row.
     */
    public List<CustomerProfile> QueryMembers(String _query)
    {
        ArrayList<CustomerProfile> records = new ArrayList<CustomerProfile>();
        try (Statement query = con.createStatement();
             ResultSet results = query.executeQuery("SELECT * FROM members " + _query))
        {

            while (results.next()) {
                // Columns are read by position: 1 is the reference number, 2 to 5 are name,
                // address, postcode and email, 6 is the VIP flag and 7 is the last membership
                // date.
                records.add(new CustomerProfile(results.getInt(1), results.getString(2), results.getString(3), results.getString(4), results.getString(5), results.getBoolean(6), results.getDate(7)));
            }
        }
        catch(Exception e){
        }

        // Any exception returns the rows collected so far, possibly none.
        return records;
    }

    public List<Order> QueryOrder(String _query)
    {
        ArrayList<Order> records = new ArrayList<Order>();

        // Works the same way as QueryMembers but on the crm table.
        try (Statement query = con.createStatement();
             ResultSet results = query.executeQuery("SELECT * FROM crm " + _query))
        {


            while (results.next()) {
                // Positions 1 to 4 map to id, address, state and the VIP flag.
                records.add(new Order(results.getInt(1), results.getString(2), results.getString(3), results.getBoolean(4)));
            }
        }
        catch(Exception e){
        }

        return records;
    }

    public void Insert(CustomerProfile customerProfile)
    {
        // The reference number is left out of the column list and is not set here.
        String sql = "INSERT INTO members(Name, Address, Postcode, Email, VIPStatus, LastVIPMembership) VALUES(?,?,?,?,?,?)";
        try (PreparedStatement statement = con.prepareStatement(sql))
        {

            Date now = new Date();

            statement.setString(1, customerProfile.name);
            statement.setString(2, customerProfile.address);
            statement.setString(3, customerProfile.postcode);
            statement.setString(4, customerProfile.email);
            statement.setBoolean(5, customerProfile.vipStatus);

            // A current VIP gets today's date as last membership. Anyone else keeps their stored
            // date, which must be non-null, or getTime throws and the catch skips the insert.
            if(customerProfile.vipStatus) {
                statement.setDate(6, new java.sql.Date(now.getTime()));
            }

            else {
                statement.setDate(6, new java.sql.Date(customerProfile.lastVIPMembership.getTime()));
            }

            statement.executeUpdate();
        }

        catch(Exception e) {
        }
    }

    public long Insert(Order order) {

        String sql = "INSERT INTO crm (Address, State, VIP) VALUES(?,?,?)";
        // RETURN_GENERATED_KEYS lets the new row's id be read back below. Closing the statement
        // also closes the generated keys result set.
        try (PreparedStatement statement = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS))
        {

            statement.setString(1, order.address);
            statement.setString(2, order.state);
            statement.setBoolean(3, order.VIP);

            int rowAffected = statement.executeUpdate();
            ResultSet rs = null;

            // Anything other than exactly one inserted row is reported as -1, the same value used
            // for exceptions and for a missing key.
            if (rowAffected != 1)
            {
                return -1;
            }

            else
            {
                rs = statement.getGeneratedKeys();

                if (rs.next())
                {
                    return rs.getLong(1);
                }

            }
        }

        catch(Exception e) {
        }
        return -1;
    }

    /**
     * table and field are spliced in inside backticks, and condition is appended as the WHERE
     * text; only the value is bound as a parameter. The three overloads differ only in the value's
     * type.
     */
    public void Update(String table, String field, Boolean value, String condition)
    {
        try (PreparedStatement update = con.prepareStatement("update `"+ table +"` set `" + field + "` = ? WHERE " + condition)) {
            update.setBoolean(1, value);
            update.executeUpdate();
        } catch (Exception e) {
        }
    }

    public void Update(String table, String field, java.sql.Date value, String condition)
    {
        try (PreparedStatement update = con.prepareStatement("update `"+ table +"` set `" + field + "` = ? WHERE " + condition)) {
            update.setDate(1, value);
            update.executeUpdate();
        } catch (Exception e) {
        }
    }

    public void Update(String table, String field, String value, String condition)
    {
        try (PreparedStatement update = con.prepareStatement("update `"+ table +"` set `" + field + "` = ? WHERE " + condition)) {
            update.setString(1, value);
            update.executeUpdate();
        } catch (Exception e) {
        }
    }

    /**
     * Close errors are ignored, including a null connection.
     */
    public void Close()
    {
        try{
            con.close();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Looks up the member row by reference number and returns its eighth column as the expiry
     * date. Returns null when no row matches or any step throws.
     */
    public Date GetVIPExpirationDate(int refNum)
    {
        System.out.println("=== GET VIP EXPIRATION ===");
        try (Statement query = con.createStatement();
             ResultSet results = query.executeQuery("SELECT * FROM members WHERE `CustomerRefNum` = " + refNum))
        {
            System.out.println("QUERY EXECUTED");
            if (results.next()) {
                System.out.println("WHILE NEXT: ");

                java.sql.Date sqlDate = results.getDate(8);
                System.out.println("DATA EXTRACTED");

                // java.sql.Date is a subclass of java.util.Date, so the same object is returned
                // without a copy.
                System.out.println("DATE CONVERTED");
                return sqlDate;
            }
        }
        catch(Exception e)
        {
            System.out.println("CAUGHT! DMS");
        }
        System.out.println("RETURNED NULL");
        return null;
    }
}
