/*
 * Maps one row of the table annotated as ZBNPPC_TRAINNING through ActiveAndroid, and that spelling
 * is the table name used. It holds an index, a view count, a content timestamp, a comment and a
 * question.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

 @Table(name = "ZBNPPC_TRAINNING")
public class Training extends Model {

  @Column(name = "ZIDX")
  int _index;
  @Column(name = "ZNB_VIEW")
  int _nbView;
  @Column(name = "ZDATE_CONTENT")
  long _dateContent;
  @Column(name = "ZCOMMENT")
  String _comment;
  @Column(name = "ZQUESTION")
  String _question;

  public Training(){
    super();
  }

  /**
   * Sets all five mapped fields in the order of the arguments. The row is written only when the
   * inherited save is called.
   */
  public Training(int index, int nbView, long dateContent, String comment, String question){
    this();
    _index = index;
    _nbView = nbView;
    _dateContent = dateContent;
    _comment = comment;
    _question= question;
  }

  public int getIndex() {
    return _index;
  }

  public void setIndex(int index) {
    this._index = index;
  }

  public int getNbView() {
    return _nbView;
  }

  public void setNbView(int nbView) {
    this._nbView = nbView;
  }

  public long getDateContent() {
    return _dateContent;
  }

  public void setDateContent(long dateContent) {
    this._dateContent = dateContent;
  }

  public String getComment() {
    return _comment;
  }

  public void setComment(String comment) {
    this._comment = comment;
  }

  public String getQuestion() {
    return _question;
  }

  public void setQuestion(String question) {
    this._question = question;
  }
}
