/*
 * Maps one row of the ZBNPPC_CHEAT table through ActiveAndroid. Each @Column field is read from or
 * written to the column it names when the inherited Model code loads or saves the row. The getters
 * and setters only read and write the fields, with no checks.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

 @Table(name="ZBNPPC_CHEAT")
public class Cheat  extends Model {

    @Column (name="ZIDX")
    int _index;
    @Column (name="ZDATE_CONTENT")
    long _dateContent;
    @Column (name="ZPICTO_ON")
    String _pictoOnUrl;
    @Column (name="ZPICTO_OFF")
    String _pictoOffUrl;
    @Column (name="ZTITLE")
    String _title;
    @Column (name="ZURL_ARCHIVE")
    String _archive;

    /**
     * ActiveAndroid creates instances through a no-argument constructor when it reads rows, so
     * this constructor must stay. Until the row's values are filled in, every field keeps its Java
     * default of 0 or null.
     */
    public Cheat(){
        super();
    }

    /**
     * Full Constructor
     */
    public Cheat(int index, long dateContent, String pictoOnUrl, String pictoOffUrl, String title) {
        super();
        _index = index;
        _dateContent = dateContent;
        _pictoOnUrl = pictoOnUrl;
        _pictoOffUrl = pictoOffUrl;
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

    public String getArchive() {
        return _archive;
    }

    public void setArchive(String _archive) {
        this._archive = _archive;
    }
}
