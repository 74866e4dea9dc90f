/*
 * Holds one episode for Gson, keeping the API's fields apart from four extra ones so that either
 * group can be copied or set on its own. getBaseEpisodeInfo and setBaseEpisodeInfo move only the
 * API group, setExtendedEpisodeInfo sets the extras, and getShareText builds a sharing line from
 * both.
 */
package com.torviVo.android.rickAndMorty.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An episode: the API gives id, name, air date, url, episode code and characters; the "Episodes"
 * collection adds desc, link, image and videoId. Written in Java so that callers can both assign
 * baseEpisodeInfo and call setBaseEpisodeInfo.
 */
public class AnyEpisode extends SharableObject implements Serializable {

    private String id;
    private String name;
    /**
     * Gson maps the JSON keys air_date and episode onto these fields; the other fields map by
     * their own names.
     */
    @SerializedName("air_date")
    private String airDate;
    private String url;
    @SerializedName("episode")
    private String episodeString;
    /**
     * Starts empty rather than null, so a new episode has a list before any characters are set.
     */
    private ArrayList<String> characters = new ArrayList<>();

    private String desc;
    private String link;
    private String image;
    private String videoId;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAirDate() { return airDate; }
    public void setAirDate(String airDate) { this.airDate = airDate; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getEpisodeString() { return episodeString; }
    public void setEpisodeString(String episodeString) { this.episodeString = episodeString; }
    public ArrayList<String> getCharacters() { return characters; }
    public void setCharacters(ArrayList<String> characters) { this.characters = characters; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getVideoId() { return videoId; }
    public void setVideoId(String videoId) { this.videoId = videoId; }

    /**
     * The API part of this episode.
     */
    public AnyEpisode getBaseEpisodeInfo() {
        // The copy's extras stay null, since setBaseEpisodeInfo sets only the API fields.
        AnyEpisode base = new AnyEpisode();
        base.setBaseEpisodeInfo(this);
        return base;
    }

    /**
     * Copies the API fields of the given episode onto this one.
     */
    public void setBaseEpisodeInfo(AnyEpisode base) {
        id = base.id;
        name = base.name;
        airDate = base.airDate;
        url = base.url;
        episodeString = base.episodeString;
        // The list itself is shared, not copied, so adding to one episode's characters changes the
        // other's.
        characters = base.characters;
    }

    public void setExtendedEpisodeInfo(String desc, String link, String image, String videoId) {
        this.desc = desc;
        this.link = link;
        this.image = image;
        this.videoId = videoId;
    }

    @Override
    public String getShareText() {
        // The episode code, the quoted name and the air date, then the link on a new line only
        // when one is set; a null code, name or date prints as "null".
        return episodeString + " \"" + name + "\" of Rick and Morty, aired " + airDate
                + (link != null ? "\n" + link : "");
    }
}
