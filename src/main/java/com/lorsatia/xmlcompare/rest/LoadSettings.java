package com.lorsatia.xmlcompare.rest;

public class LoadSettings {
    /* Read by the loading and collecting loops; a nonzero value makes them stop after their first step. */
    public static int singleLoad;

}
