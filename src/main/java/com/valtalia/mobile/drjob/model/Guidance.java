/*
 * Maps one row of the ZBNPPC_GUIDANCE table through ActiveAndroid. It holds an index, a content
 * timestamp, a text and a parent number. Accessors read and write the fields directly.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="ZBNPPC_GUIDANCE")
public class Guidance extends Model {

    @Column(name="ZIDX")
    int _index;
    @Column (name="ZDATE_CONTENT")
    long _dateContent;
    @Column (name="ZTEXT")
    String _text;
    /**
     * Stored as a plain int column, not as a Model reference, so ActiveAndroid saves the number as
     * it is. Nothing here checks that it matches another row, and it stays 0 when never set.
     */
    @Column (name="ZPARENT")
    int _parentId;

    /**
     * Default constructor
     */
    public Guidance(){
        super();
    }

    /**
     * Full Constructor
     */
    public Guidance(int index, long dateContent, String text, int parentId){
        // Chains to the no-argument constructor, so the Model setup runs once before the fields
        // are assigned.
        this();
        _index = index;
        _dateContent = dateContent;
        _text = text;
        _parentId = parentId;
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

    public String getText() {
        return _text;
    }

    public void setText(String _text) {
        this._text = _text;
    }

    public int getParentId() {
        return _parentId;
    }

    public void setParentId(int _parentId) {
        this._parentId = _parentId;
    }
}
