/*
 * Maps one row of the ZBNPPC_RDV_RSS_ITEM table through ActiveAndroid. It holds a link back to a
 * rendezvous, plus a title, description, link, content timestamp, publication timestamp and index.
 * Callers build an item with the full constructor and set the index separately before saving.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

 @Table(name="ZBNPPC_RDV_RSS_ITEM")
public class RendezVousRssItem extends Model {

  @Column (name = "ZIDX")
  int _index;
  @Column (name = "ZDATE_CONTENT")
  long _dateContent;
  @Column (name = "ZDATE_PUB")
  long _datePub;
  /**
   * This is a plain long column, not a Model reference. ActiveAndroid stores the number without
   * checking that a matching rendezvous row exists.
   */
  @Column (name = "ZRDV")
  long _rendezVousId;
  @Column (name = "ZDESC")
  String _description;
  @Column (name = "ZLINK")
  String _link;
  @Column (name = "ZTITLE")
  String _title;

  public RendezVousRssItem(){
    super();
  }

  /**
   * The arguments are not in field order: timestampContent goes to _dateContent and timestampPub
   * goes to _datePub. _index is not set and stays 0 until setIndex is called.
   */
  public RendezVousRssItem(long rdvId, String title, String description, String link,
                long timestampContent, long timestampPub){
    this();
    _rendezVousId = rdvId;
    _title = title;
    _description = description;
    _link = link;
    _dateContent = timestampContent;
    _datePub = timestampPub;
  }

  public int getIndex() {
    return _index;
  }

  public void setIndex(int index) {
    this._index = index;
  }

  public long getDateContent() {
    return _dateContent;
  }

  public void setDateContent(long dateTimestamp) {
    this._dateContent = dateTimestamp;
  }

  public long getDatePub() {
    return _datePub;
  }

  public void setDatePub(long datePub) {
    this._datePub = datePub;
  }

  public long getRendezVousId() {
    return _rendezVousId;
  }

  public void setRendezVousId(long rendezVousId) {
    this._rendezVousId = rendezVousId;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(String description) {
    this._description = description;
  }

  public String getLink() {
    return _link;
  }

  public void setLink(String link) {
    this._link = link;
  }

  public String getTitle() {
    return _title;
  }

  public void setTitle(String title) {
    this._title = title;
  }
}
