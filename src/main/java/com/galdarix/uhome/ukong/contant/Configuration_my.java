package com.galdarix.uhome.ukong.contant;

/**
 * Declares no members and has no behavior.
 */
public class Configuration_my {
}
