package com.teltator.rangers.megaforce.morpher.CommonDataUtils.stickerview.model;

/**
 * The server's update JSON as Gson reads it, e.g.
 * {"status":1,"adsStatus":1,"update":{"updateType":1,"versionCode":12,"message":"..."}}.
 * status 1 or 2 is service on, 3 is no service; adsStatus 1 turns ads on; updateType 1 or 2 asks
 * for an update when versionCode is above the installed one.
 */
public class UpdateResponse {

    public int status;
    public int adsStatus;
    public Update update;

    public static class Update {
        public int updateType;
        public int versionCode;
        public String message;
    }
}
