/*
 * Holds one crm order: address, state and VIP flag, plus an id that stays -1 when the order is
 * built without one.
 */
package com.example.workflow;

public class Order {
    public int id = -1;
    public String address;
    public String state;
    public Boolean VIP;

    public Order(String _address, String _state, Boolean _VIP)
    {
        address = _address;
        state = _state;
        VIP = _VIP;
    }

    public Order(int _id, String _address, String _state, Boolean _VIP)
    {
        id = _id;
        address = _address;
        state = _state;
        VIP = _VIP;
    }

    /**
     * With id 7 this gives "7,address,state,VIP". With id -1 it gives "address,state,VIP" without
     * the id.
     */
    public String ToString()
    {
        if (id == -1)
        {
            return address + "," + state + "," + VIP;
        }

        return id + "," + address + "," + state + "," + VIP;
    }
}
