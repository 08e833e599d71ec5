package com.jalvator.fproxy.model;

/**
 * A proxy as the provider reports it. time_die and waiting_time are whole seconds as strings;
 * count_down is the auto change countdown that the app sets before showing it.
 */
public class ProxyInfo {
    private String ip;
    private String ip_allow;
    private String location;
    private String time_die;
    private String waiting_time;
    private int count_down;

    public String getIp() {
        return ip;
    }

    public String getIp_allow() {
        return ip_allow;
    }

    public String getLocation() {
        return location;
    }

    public String getTime_die() {
        return time_die;
    }

    public String getWaiting_time() {
        return waiting_time;
    }

    public int getCount_down() {
        return count_down;
    }

    public void setCount_down(int count_down) {
        this.count_down = count_down;
    }
}
