package com.lorsatia.xmlcompare.rest;

public class ConfigurationUtils {

}
