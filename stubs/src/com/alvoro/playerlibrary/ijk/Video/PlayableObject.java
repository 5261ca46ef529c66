package com.alvoro.playerlibrary.ijk.Video;

import com.alvoro.playerlibrary.ijk.Video.Core.ICore;

import java.io.Serializable;

/**
 * Stand-in for the player module's PlayableObject: one video with up to three quality sources.
 * The constructor's source is the normal-quality one; needDecode says the player must have the app
 * decode it (onDecodeVideoUrl) before playing.
 */
public class PlayableObject implements Serializable {
    private final String id;
    private final String name;
    final boolean needDecode;
    private final boolean needPay;
    private final boolean m3u8;
    private String normalSource;
    private String highSource;
    private String superSource;

    public PlayableObject(String id, String name, String source, boolean needDecode, boolean needPay, boolean isM3U8) {
        this.id = id;
        this.name = name;
        this.normalSource = source;
        this.needDecode = needDecode;
        this.needPay = needPay;
        this.m3u8 = isM3U8;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isM3U8() {
        return m3u8;
    }

    public String getSourceString(ICore.QUALITY quality) {
        switch (quality) {
            case 高清:
                return highSource;
            case 超清:
                return superSource;
            default:
                return normalSource;
        }
    }

    public void setNormalSource(String source) {
        normalSource = source;
    }

    public void setHighSource(String source) {
        highSource = source;
    }

    public void setSuperSource(String source) {
        superSource = source;
    }
}
