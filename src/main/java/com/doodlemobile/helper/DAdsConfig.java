package com.doodlemobile.helper;

/**
 * One ad placement: its network id, and the price that its last auction gave. ecpmUpLoad moves
 * the lowest bid that is taken: a bid passes when its ecpm exceeds -ecpmUpLoad.
 */
public class DAdsConfig {
    public String id;
    public float ecpm;
    public float ecpmUpLoad;
    public String encryped_ecpm;
    public String currency;
    public String placement;

    public DAdsConfig(String id) {
        this.id = id;
    }
}
