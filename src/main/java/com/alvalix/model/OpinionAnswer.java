package com.alvalix.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One answer of an opinion. Types: 1 text, 2 image, 3 video, 4 audio. The image must be null
 * before the answer is put in an Intent. startTime is in ms and duration in s (a trimmed video).
 */
public class OpinionAnswer implements Serializable {

    private int answerType;
    private String text;
    private Bitmap image;
    private String imagePath;
    private String videoPath;
    private String audioPath;
    private int startTime;
    private int duration;

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Same choice: same type, text and paths. The bitmap and the trim range are left out, so a
     * new answer built from the same gallery item matches the stored one.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof OpinionAnswer)) {
            return false;
        }
        OpinionAnswer other = (OpinionAnswer) o;
        return answerType == other.answerType && same(text, other.text)
                && same(imagePath, other.imagePath) && same(videoPath, other.videoPath)
                && same(audioPath, other.audioPath);
    }

    @Override
    public int hashCode() {
        return answerType;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
