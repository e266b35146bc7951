// Stand-in for the licence-server client's settings (the client can't be had here).
package com.lorsatia.c_b;

public class c_l {
    final String product;

    public c_l(String server, String user, String secret, int attempts, int timeout, String product) {
        this.product = product;
    }
}
