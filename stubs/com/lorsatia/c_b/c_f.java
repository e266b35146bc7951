// Stand-in for the licence-server client's checked exception c_f (the client can't be had here).
package com.lorsatia.c_b;

public class c_f extends Exception {
}
