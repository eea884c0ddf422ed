/*
 * Models one sound or wallpaper item built from three sources: Gson fills annotated fields from
 * JSON, the Cursor constructor reads one database row, and a long constructor takes each value
 * directly. The Cursor and long constructors copy soundUrlOgg into soundRaw and split description
 * into keywords. Gson uses the no-arg constructor and runs neither step, so keywords and soundRaw
 * stay null unless the JSON carries those keys. Runtime flags such as isPlaying, isBuffering,
 * downloadingPercentage and characteristics are never read from the cursor and change through
 * setters.
 */
package com.selmevel.relaxingnaturesounds.models;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import app.util.AesDecryptor;

import com.selmevel.relaxingnaturesounds.database.WallpaperColumns;

import java.util.Arrays;
import java.util.List;

public class SoundsItem {

    public enum SoundItemCharacteristics {OnlineMusic, OnlineSound, OfflineSound, OfflineMusic,MusicAd,SoundAd}

    ;

    public static final int OFFLINE_ITEM_PRICE = -1;


    @SerializedName("categoryId")
    String categoryId;
    @SerializedName("created")
    String created;
    @SerializedName("description")
    String description;
    @SerializedName("name")
    String name;
    /**
     * Both ad fields start as "" and the setters store values as given; decryption happens in the
     * getters.
     */
    @SerializedName("nFacebookAd")
    String nFacebookAd = "";
    @SerializedName("nGoogleAd")
    String nGoogleAd = "";
    @SerializedName("position")
    int position;
    @SerializedName("numberOfDownloads")
    int numberOfDownloads = 0;
    /**
     * Boxed Float, so it is null when neither the JSON, a constructor nor a setter supplies it;
     * callers unboxing getPrice must allow for that.
     */
    @SerializedName("price")
    Float price;
    @SerializedName("soundUrlOgg")
    String soundUrlOgg;
    /**
     * Not annotated; the Cursor and long constructors copy soundUrlOgg into it, and getSoundRaw
     * returns a cleaned form of it.
     */
    String soundRaw;
    @SerializedName("updated")
    String updated;
    @SerializedName("wallpaperUrl")
    String wallpaperUrl;
    @SerializedName("wallpaperUrlhdpi")
    String wallpaperUrlhdpi;
    @SerializedName("wallpaperUrlxhdpi")
    String wallpaperUrlxhdpi;
    @SerializedName("wallpaperUrlxxhdpi")
    String wallpaperUrlxxhdpi;
    @SerializedName("wallpaperUrlxxxhdpi")
    String wallpaperUrlxxxhdpi;
    @SerializedName("type")
    String type;
    @SerializedName("wallpaperId")
    String wallpaperId;
    /**
     * Boxed Boolean; the long constructor and setFav accept null, which getFav returns unchanged.
     */
    @SerializedName("isFav")
    Boolean isFav = false;
    /**
     * Has no SerializedName annotation and no cursor column, so it starts at 25 and only setSoundVolume
     * changes it.
     */
    int soundVolume = 25;


    @SerializedName("status")
    boolean status = false;

    @SerializedName("isBuffering")
    boolean isBuffering = false;

    /**
     * Stays -1 until a setter reports progress; no cursor column fills it.
     */
    @SerializedName("downloadingPercentage")
    int downloadingPercentage = -1;

    /**
     * Returns the stored value after AesDecryptor's decrypt, not the value given to setnFacebookAd. The
     * same holds for getnGoogleAd.
     */
    public String getnFacebookAd() {
        return AesDecryptor.getInstance().decrypt(nFacebookAd);
    }

    public String getnGoogleAd() {
        return AesDecryptor.getInstance().decrypt(nGoogleAd);
    }

    /**
     * Built by extractKeywordsFromDescription; the no-arg constructor leaves it null.
     */
    List<String> keywords;


    boolean isPlaying = false;
    boolean isAnimated = false;
    /**
     * No constructor assigns it, so getCharacteristics returns null until setCharacteristics is
     * called.
     */
    public SoundItemCharacteristics characteristics;
    /**
     * Defaults to true; no constructor changes it.
     */
    boolean isDownloadedContent = true;


    /**
     * Repeats the field-initializer defaults (zero downloads, empty ad strings, volume 25).
     * description, soundRaw, price and keywords stay null, so extractKeywordsFromDescription and
     * getSoundRaw fail until those are set.
     */
    public SoundsItem() {
        numberOfDownloads = 0;
        this.nFacebookAd = "";
        this.nGoogleAd = "";
        soundVolume = 25;

    }

    /**
     * Reads the row the cursor currently points at. isFav is stored as an integer: 1 gives true, 0
     * gives false, and any positive value counts as true. type, the ad strings and the runtime
     * flags keep their defaults because no column is read for them. description must be non-null
     * because the keyword split runs last.
     */
    public SoundsItem(Cursor cursor) {
        categoryId = cursor.getString(cursor.getColumnIndex(WallpaperColumns.categoryIdColumn));
        created = cursor.getString(cursor.getColumnIndex(WallpaperColumns.createdColumn));
        description = cursor.getString(cursor.getColumnIndex(WallpaperColumns.descriptionColumn));
        name = cursor.getString(cursor.getColumnIndex(WallpaperColumns.nameColumn));
        position = cursor.getInt(cursor.getColumnIndex(WallpaperColumns.positionColumn));
        numberOfDownloads = cursor.getInt(cursor.getColumnIndex(WallpaperColumns.numberOfDownloadsColumn));
        price = cursor.getFloat(cursor.getColumnIndex(WallpaperColumns.priceColumn));
        soundUrlOgg = cursor.getString(cursor.getColumnIndex(WallpaperColumns.soundUrlColumn));
        updated = cursor.getString(cursor.getColumnIndex(WallpaperColumns.updatedColumn));
        wallpaperUrl = cursor.getString(cursor.getColumnIndex(WallpaperColumns.wallpaperUrlColumn));
        wallpaperUrlhdpi = cursor.getString(cursor.getColumnIndex(WallpaperColumns.wallpaperUrlHdpiColumn));
        wallpaperUrlxhdpi = cursor.getString(cursor.getColumnIndex(WallpaperColumns.wallpaperUrlXhdpiColumn));
        wallpaperUrlxxhdpi = cursor.getString(cursor.getColumnIndex(WallpaperColumns.wallpaperUrlXxhdpiColumn));
        wallpaperUrlxxxhdpi = cursor.getString(cursor.getColumnIndex(WallpaperColumns.wallpaperUrlXxxhdpiColumn));
        isFav = cursor.getInt(cursor.getColumnIndex(WallpaperColumns.isFavColumn)) > 0;
        // soundRaw starts as the same URL; setSoundRaw can later change it on its own.
        soundRaw = soundUrlOgg;
        wallpaperId = cursor.getString(cursor.getColumnIndex(WallpaperColumns.wallpaperIdColumn));
        // Runs after description is read, since it splits that field.
        extractKeywordsFromDescription();

    }


    /**
     * Sets each listed field plus soundRaw from soundUrlOgg, then builds keywords, so description
     * must not be null. numberOfDownloads stays 0 and the ad strings stay empty.
     */
    public SoundsItem(String categoryId, String created, String description, String name, int position, float price, String soundUrlOgg, String updated, String wallpaperUrl, String wallpaperUrlhdpi, String wallpaperUrlxhdpi, String wallpaperUrlxxhdpi, String wallpaperUrlxxxhdpi, String type, String wallpaperId, Boolean isFav) {

        this.categoryId = categoryId;
        this.created = created;
        this.description = description;
        this.name = name;
        this.position = position;
        this.price = price;
        this.soundUrlOgg = soundUrlOgg;
        this.soundRaw = soundUrlOgg;
        this.updated = updated;
        this.wallpaperUrl = wallpaperUrl;
        this.wallpaperUrlhdpi = wallpaperUrlhdpi;
        this.wallpaperUrlxhdpi = wallpaperUrlxhdpi;
        this.wallpaperUrlxxhdpi = wallpaperUrlxxhdpi;
        this.wallpaperUrlxxxhdpi = wallpaperUrlxxxhdpi;
        this.wallpaperId = wallpaperId;
        this.isFav = isFav;
        this.type = type;
        extractKeywordsFromDescription();
    }


    /**
     * Splits description on commas without trimming, e.g. "rain, forest," gives ["rain", "
     * forest"]: the space stays and split drops the trailing empty entry. Arrays.asList returns a
     * fixed-size list, so add or remove on getKeywords throws UnsupportedOperationException.
     */
    public void extractKeywordsFromDescription() {
        keywords = Arrays.asList(description.split(","));

    }



    public String getCategoryId() {
        return categoryId;
    }

    public SoundItemCharacteristics getCharacteristics() {
        return characteristics;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public int getDownloadingPercentage() {
        return downloadingPercentage;
    }

    public Boolean getFav() {

        return isFav;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public String getName() {
        return name;
    }

    public int getNumberOfDownloads() {
        return numberOfDownloads;
    }

    public int getPosition() {
        return position;
    }

    public Float getPrice() {
        return price;
    }

    /**
     * Removes every case-sensitive occurrence of "Home" on each call without changing the field,
     * e.g. "HomeRain" returns "Rain"; soundRaw must be non-null.
     */
    public String getSoundRaw() {
        return soundRaw.replace("Home", "");
    }

    public String getSoundUrlOgg() {
        return soundUrlOgg;
    }

    public int getSoundVolume() {
        return soundVolume;
    }

    public boolean getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUpdated() {
        return updated;
    }

    public String getWallpaperId() {
        return wallpaperId;
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    public String getWallpaperUrlhdpi() {
        return wallpaperUrlhdpi;
    }

    public String getWallpaperUrlxhdpi() {
        return wallpaperUrlxhdpi;
    }

    public String getWallpaperUrlxxhdpi() {
        return wallpaperUrlxxhdpi;
    }

    public String getWallpaperUrlxxxhdpi() {
        return wallpaperUrlxxxhdpi;
    }

    /**
     * Changes the in-memory count only; nothing here writes it back to the database.
     */
    public void incrementDownload() {
        numberOfDownloads++;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public boolean isDownloadedContent() {
        return isDownloadedContent;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setAnimated(boolean animated) {
        isAnimated = animated;
    }

    public void setBuffering(boolean buffering) {
        isBuffering = buffering;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCharacteristics(SoundItemCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * Does not rebuild keywords; call extractKeywordsFromDescription afterwards to keep them in
     * step with the new text.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadedContent(boolean downloadedContent) {
        isDownloadedContent = downloadedContent;
    }

    public void setDownloadingPercentage(int downloadingPercentage) {
        this.downloadingPercentage = downloadingPercentage;
    }

    public void setFav(Boolean fav) {
        isFav = fav;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    /**
     * Replaces the copy of soundUrlOgg made by the constructors; setSoundUrlOgg does not update
     * soundRaw.
     */
    public void setSoundRaw(String soundRaw) {
        this.soundRaw = soundRaw;
    }

    public void setSoundUrlOgg(String soundUrlOgg) {
        this.soundUrlOgg = soundUrlOgg;
    }

    /**
     * Accepts any int; no range is checked here.
     */
    public void setSoundVolume(int soundVolume) {
        this.soundVolume = soundVolume;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public void setWallpaperId(String wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.wallpaperUrl = wallpaperUrl;
    }

    public void setWallpaperUrlhdpi(String wallpaperUrlhdpi) {
        this.wallpaperUrlhdpi = wallpaperUrlhdpi;
    }

    public void setWallpaperUrlxhdpi(String wallpaperUrlxhdpi) {
        this.wallpaperUrlxhdpi = wallpaperUrlxhdpi;
    }

    public void setWallpaperUrlxxhdpi(String wallpaperUrlxxhdpi) {
        this.wallpaperUrlxxhdpi = wallpaperUrlxxhdpi;
    }

    public void setWallpaperUrlxxxhdpi(String wallpaperUrlxxxhdpi) {
        this.wallpaperUrlxxxhdpi = wallpaperUrlxxxhdpi;
    }

    /**
     * Stores the value as given, while getnFacebookAd decrypts on read, so the stored form must be
     * one AesDecryptor can decrypt; the same holds for setnGoogleAd.
     */
    public void setnFacebookAd(String nFacebookAd) {
        this.nFacebookAd = nFacebookAd;
    }

    public void setnGoogleAd(String nGoogleAd) {
        this.nGoogleAd = nGoogleAd;
    }
}
