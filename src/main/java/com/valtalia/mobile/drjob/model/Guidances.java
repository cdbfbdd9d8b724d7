/*
 * Maps one row of the ZBNPPC_GUIDANCES table through ActiveAndroid. It holds an index, a content
 * timestamp, two picture URLs, a text, a title and a Z_PK value, each bound to the column it
 * names. The getters and setters copy references or primitives straight through, with no checks.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="ZBNPPC_GUIDANCES")
public class Guidances extends Model{

    @Column (name = "Z_PK")
    int _identifier;
    @Column (name="ZIDX")
    int _index;
    @Column (name="ZDATE_CONTENT")
    long _dateContent;
    @Column (name="ZPICTO_ON")
    String _pictoOnUrl;
    @Column (name="ZPICTO_OFF")
    String _pictoOffUrl;
    @Column (name="ZTEXT")
    String _text;
    @Column (name="ZTITLE")
    String _title;

    /**
     * Default constructor
     */
    public Guidances(){
        super();
    }

    /**
     * Full constructor
     */
    public Guidances(int index, long dateContent, String pictoOnUrl, String pictoOffUrl, String text, String title) {
        this();
        _index = index;
        _dateContent = dateContent;
        _pictoOnUrl = pictoOnUrl;
        _pictoOffUrl = pictoOffUrl;
        _text = text;
        _title = title;
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int _index) {
        this._index = _index;
    }

    public long getDateContent() {
        return _dateContent;
    }

    public void setDateContent(long _dateContent) {
        this._dateContent = _dateContent;
    }

    public String getPictoOnUrl() {
        return _pictoOnUrl;
    }

    public void setPictoOnUrl(String _pictoOnUrl) {
        this._pictoOnUrl = _pictoOnUrl;
    }

    public String getPictoOffUrl() {
        return _pictoOffUrl;
    }

    public void setPictoOffUrl(String _pictoOffUrl) {
        this._pictoOffUrl = _pictoOffUrl;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public String getText() {
        return _text;
    }

    public void setText(String _text) {
        this._text = _text;
    }

    public int getIdentifier() {
        return _identifier;
    }

    public void setIdentifier(int _identifier) {
        this._identifier = _identifier;
    }
}
