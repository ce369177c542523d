/*
 * Holds one song row under a timeline album. Its role_names field is a single string.
 */
package com.quarora.bean;

public class TimeLineChild
{
    public String  song_id;
    public String  song_name;
    public String  song_sort;
    public String  role_names;
    public String  is_alone;


    /**
     * Returns true only when is_alone is exactly "1".
     */
    public boolean isAlone(){
        return is_alone != null && is_alone.equals("1");
    }



}
