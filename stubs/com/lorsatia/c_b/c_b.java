// Stand-in for the licence-server client's checked exception c_b (the client can't be had here).
package com.lorsatia.c_b;

public class c_b extends Exception {
    public c_b(String message) {
        super(message);
    }
}
