/*
 * Lightweight holder pairing a category id and a wallpaper id with optional sound and wallpaper
 * URLs and a sound flag, with one constructor per combination of these values.
 */
package com.selmevel.relaxingnaturesounds.models;

public class MinimalSoundObject {

    String categoryId;
    String wallpaperId;
    String soundUrl;
    String wallpaperUrl;
    boolean isSound;

    /**
     * Sets categoryId, wallpaperId and soundUrl to empty strings, but wallpaperUrl stays null and
     * isSound false.
     */
    public MinimalSoundObject() {
        categoryId = "";
        wallpaperId = "";
        soundUrl = "";
    }

    /**
     * Leaves soundUrl and wallpaperUrl null, unlike the no-arg constructor's empty soundUrl.
     */
    public MinimalSoundObject(String categoryId, String wallpaperId) {
        this.categoryId = categoryId;
        this.wallpaperId = wallpaperId;
    }

    /**
     * isSound stays false with this constructor.
     */
    public MinimalSoundObject(String categoryId, String wallpaperId, String soundUrl, String wallpaperUrl) {
        this.soundUrl = soundUrl;
        this.wallpaperUrl = wallpaperUrl;
        this.categoryId = categoryId;
        this.wallpaperId = wallpaperId;

    }

    /**
     * wallpaperUrl stays null with this constructor.
     */
    public MinimalSoundObject(String categoryId, String wallpaperId, String soundUrl, boolean isSound) {
        this.isSound = isSound;
        this.categoryId = categoryId;
        this.wallpaperId = wallpaperId;
        this.soundUrl = soundUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public String getWallpaperId() {
        return wallpaperId;
    }

    public String getWallpaperUrl() {
        return wallpaperUrl;
    }

    public boolean isSound() {
        return isSound;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setSound(boolean sound) {
        isSound = sound;
    }

    public void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public void setWallpaperId(String wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    public void setWallpaperUrl(String wallpaperUrl) {
        this.wallpaperUrl = wallpaperUrl;
    }
}
