package com.cyvanor.cloudservices.helpers;

/**
 * An endpoint of the other version's screens, stored as Gson JSON by StorePreferences. status is
 * 1 after a response, -1 after a failure and 0 before any check; ip holds the last address (or
 * error text) seen.
 */
public class EndPointModel {
    private String name;
    private String url;
    private boolean enable = true;
    private int type;
    private int status;
    private String ip = "";

    public EndPointModel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public boolean getEnable() { return enable; }

    public void setEnable(boolean enable) { this.enable = enable; }

    public int getType() { return type; }

    public void setType(int type) { this.type = type; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public String getIp() { return ip; }

    public void setIp(String ip) { this.ip = ip; }

    @Override
    public String toString() {
        return "EndPointModel{name=" + name + ", url=" + url + ", enable=" + enable + ", type=" + type
                + ", status=" + status + ", ip=" + ip + "}";
    }
}
