/*
 * Maps one row of the ZBNPPC_RDV table through ActiveAndroid. It holds a date timestamp, a place
 * given both as a string and as float longitude and latitude, plus company, event id, job and
 * notes strings. Accessors read and write the fields directly.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table (name = "ZBNPPC_RDV")
public class RendezVous  extends Model {
  @Column(name = "ZDATE")
  long _dateTimestamp;
  // Longitude and latitude are floats, so the float value is all that is kept. Until their setters
  // run, both read 0.0, which cannot be told apart from a real position at 0,0.
  @Column (name = "ZPLACE_LON")
  float _placeLongitude;
  @Column (name = "ZPLACE_LAT")
  float _placeLatitude;
  @Column(name = "ZCOMPANY")
  String _company;
  @Column(name = "ZEVENTID")
  String _eventId;
  @Column(name = "ZJOB")
  String _job;
  @Column(name = "ZNOTES")
  String _notes;
  @Column(name = "ZPLACE")
  String _place;

  // ActiveAndroid needs this no-argument constructor to build instances when it reads rows.
  public RendezVous(){
     super();
  }

  // Only company and job are set. The date stays 0, the coordinates stay 0.0 and the other strings
  // stay null until their setters are called.
  public RendezVous(String company, String job){
    this();
    _company = company;
    _job = job;
  }

  public long getDateTimestamp() {
    return _dateTimestamp;
  }

  public void setDateTimestamp(long dateTimestamp) {
    this._dateTimestamp = dateTimestamp;
  }

  public float getPlaceLongitude() {
    return _placeLongitude;
  }

  public void setPlaceLongitude(float placeLongitude) {
    this._placeLongitude = placeLongitude;
  }

  public float getPlaceLatitude() {
    return _placeLatitude;
  }

  public void setPlaceLatitude(float placeLatitude) {
    this._placeLatitude = placeLatitude;
  }

  public String getCompany() {
    return _company;
  }

  public void setCompany(String company) {
    this._company = company;
  }

  public String getEventId() {
    return _eventId;
  }

  public void setEventId(String eventId) {
    this._eventId = eventId;
  }

  public String getJob() {
    return _job;
  }

  public void setJob(String job) {
    this._job = job;
  }

  public String getNotes() {
    return _notes;
  }

  public void setNotes(String notes) {
    this._notes = notes;
  }

  public String getPlace() {
    return _place;
  }

  public void setPlace(String place) {
    this._place = place;
  }
}
