/*
 * Serializable song entry for playback whose equality and hash depend only on id, so lists and
 * sets treat separate objects with the same id as one song.
 */
package com.quarora.bean;

import java.io.Serializable;

/**
 * 播放列表中的一首歌。两首歌 id 相同即视为同一首（每次点击都会新建对象）。
 */
public class PlayerAudio implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    /** "2" = 音频 */
    public String type;
    public String url;
    public String name;
    public String singer;
    public String cover;
    /** "1" = 已喜欢 */
    public String like;
    public String lyric_content;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayerAudio)) {
            return false;
        }
        PlayerAudio other = (PlayerAudio) o;
        // Two songs with null ids count as equal; url, name and every other field are ignored.
        return id == null ? other.id == null : id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "PlayerAudio: {id: " + id + ", type: " + type + ", name: " + name + ", singer: " + singer
                + ", url: " + url + "}";
    }
}
