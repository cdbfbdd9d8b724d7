/*
 * Maps one row of the ZBNPPC_CHECK table through ActiveAndroid. It holds an index, a content
 * timestamp, a picture URL, a comment and a title, each bound to the column it names. The
 * accessors pass values through with no validation, and null strings are kept as null.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ZBNPPC_CHECK")
public class Check extends Model {

  @Column (name="ZIDX")
  int _index;
  @Column (name="ZDATE_CONTENT")
  long _dateContent;
  @Column (name="ZPICTO")
  String _pictoUrl;
  @Column (name="ZCOMMENT")
  String _comment;
  @Column (name="ZTITLE")
  String _title;

  /**
   * Default Constructor
   */
  public Check (){
    super();
  }

  /**
   * Sets all five mapped fields from the arguments in the order they are given. Nothing is written
   * to the database until the inherited save is called.
   */
  public Check(int index, long dateContent, String pictoUrl, String comment, String title) {
    super();
    _index = index;
    _dateContent = dateContent;
    _pictoUrl = pictoUrl;
    _comment = comment;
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

  public String getTitle() {
    return _title;
  }

  public void setTitle(String _title) {
    this._title = _title;
  }

  public String getPictoUrl() {
    return _pictoUrl;
  }

  public void setPictoUrl(String _pictoUrl) {
    this._pictoUrl = _pictoUrl;
  }

  public String getComment() {
    return _comment;
  }

  public void setComment(String _comment) {
    this._comment = _comment;
  }
}
