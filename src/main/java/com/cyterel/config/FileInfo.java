/*
 * Plain data holder with public fields and no behaviour.
 */
package com.cyterel.config;

public class FileInfo {

    public String name;
    public int size;
    public String hash;
    public boolean optional;
}
