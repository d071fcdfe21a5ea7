/*
 * Update-check data: version number, description, forced flag and download addresses.
 */
package com.tormeria.data.bean;

public class VersionInfo {
    public String description;

    public String downloadPag;
    public String downloadUrl;
    public String forced;
    public int version;

}
