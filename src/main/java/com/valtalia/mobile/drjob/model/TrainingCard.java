/*
 * Holds the values one training card shows: a picto id, an image id, a title, a description, a
 * score and maximum score as strings, a button label, a click listener and a recorded flag. It
 * does not extend Model and has no @Table annotation, so nothing here persists it. Callers fill it
 * through its setters.
 */
package com.valtalia.mobile.drjob.model;

import android.view.View;

/**
 * Every field starts at its Java default, since the constructor assigns nothing. The ints start at
 * 0, the strings and the listener at null, and _recorded at false.
 */
public class TrainingCard {

    private int _pictoId;
    private String _title;
    private String _description;
    /**
     * The score and maximum score are kept as strings. Any number must be formatted by the caller,
     * and no comparison between the two is made here.
     */
    private String _score;
    private String _maxScore;
    private String _buttonText;
    /**
     * The listener is stored as given and returned by getCallback. It may be null if it was never
     * set.
     */
    private View.OnClickListener _callback;
    private int _imageId;
    private boolean _recorded;

    public TrainingCard(){

    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String _description) {
        this._description = _description;
    }

    public String getButtonText() {
        return _buttonText;
    }

    public void setButtonText(String _buttonText) {
        this._buttonText = _buttonText;
    }

    public View.OnClickListener getCallback() {
        return _callback;
    }

    public void setCallback(View.OnClickListener _callback) {
        this._callback = _callback;
    }

    public int getImageId() {
        return _imageId;
    }

    public void setImageId(int _imageId) {
        this._imageId = _imageId;
    }

    public int getPictoId() {return _pictoId;}

    public void setPictoId(int _pictoId) {this._pictoId = _pictoId;}

    public String getScore() {
        return _score;
    }

    public void setScore(String _score) {
        this._score = _score;
    }

    public String getMaxScore() {
        return _maxScore;
    }

    public void setMaxScore(String _maxScore) {
        this._maxScore = _maxScore;
    }

    public boolean isRecorded() {
        return _recorded;
    }

    public void setRecorded(boolean _recorded) {
        this._recorded = _recorded;
    }
}
