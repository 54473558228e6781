/*
 * Stand-in for Umeng's update answer (com.umeng.update.UpdateResponse): the offered version and its notes.
 */
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
}
