/*
 * Maps one row of the ZBNPPC_QUIZZ_SCORE table through ActiveAndroid, pairing an integer score
 * with a long timestamp. Neither value is range-checked.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ZBNPPC_QUIZZ_SCORE")
public class QuizzScore extends Model {

    @Column (name = "ZSCORE")
    int _score;
    /**
     * score obtenu à une date donnée (timestamp)
     */
    @Column ( name = "ZDATE_REALIZE")
    long _scoreTimestamp;

    /**
     * Default contructor
     */
    public QuizzScore(){
        super();
    }

    /**
     * Full Constructor
     */
    public QuizzScore(int score, long timestamp){
        this();
        _score = score;
        _scoreTimestamp = timestamp;
    }

    public int getScore() {
        return _score;
    }

    public void setScore(int _score) {
        this._score = _score;
    }

    public long getScoreTimestamp() {
        return _scoreTimestamp;
    }

    /**
     * The parameter is named _scoreDate, but it is written to _scoreTimestamp, the same field that
     * getScoreTimestamp returns.
     */
    public void setScoreTimestamp(long _scoreDate) {
        this._scoreTimestamp = _scoreDate;
    }
}
