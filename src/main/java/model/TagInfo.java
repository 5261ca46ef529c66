package model;

import java.io.Serializable;

/**
 * One watched video of the grouped watch-record list.
 */
public class TagInfo implements Serializable {
    public String id;
    public String name;
    public String fileurl;
    public String fileurl500;
    public String fileurl1000;
    public String fileurl2000;
}
