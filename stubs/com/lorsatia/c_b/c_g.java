// Stand-in for the licence-server client's checked exception c_g (the client can't be had here).
package com.lorsatia.c_b;

public class c_g extends Exception {
}
