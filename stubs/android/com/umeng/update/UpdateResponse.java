/*
 * Stand-in for Umeng's update answer (com.umeng.update.UpdateResponse): the offered version, its notes and where
 * its APK is.
 */
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
}
