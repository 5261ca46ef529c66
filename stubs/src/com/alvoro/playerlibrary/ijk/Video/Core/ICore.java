package com.alvoro.playerlibrary.ijk.Video.Core;

/** Stand-in for the player module's core interface: only its quality levels are used. */
public interface ICore {
    enum QUALITY {
        普清, 高清, 超清
    }
}
