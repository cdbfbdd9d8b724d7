/*
 * Maps one row of the ZBNPPC_QUIZZ table through ActiveAndroid. It holds an index, a view count, a
 * content timestamp, a comment, a question and two answer strings. The constructor sets only some
 * of these, and setters fill in the rest before the inherited save writes them.
 */
package com.valtalia.mobile.drjob.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table (name = "ZBNPPC_QUIZZ")
public class Quizz extends Model {

     @Column (name = "ZIDX")
     int _index;
     // Nothing in this class changes the count on its own. It moves only through setNbView and is
     // saved only when the caller saves the row.
     @Column (name = "ZNB_VIEW")
    int _nbView;
    @Column (name = "ZDATE_CONTENT")
     long _dateContent;
    // This field and _answerTrue are not set by the full constructor. They stay null until their
    // setters are called, so a row saved straight after construction has no answers stored.
    @Column (name = "ZANSWER_FALSE")
    String _answerFalse;
    @Column (name = "ZANSWER_TRUE")
    String _answerTrue;
    @Column (name = "ZCOMMENT")
    String _comment;
    @Column (name = "ZQUESTION")
    String _question;

    /**
     * Default Constructor
     */
    public Quizz(){
        super();
    }

    // Assigns index, view count, date, comment and question in that order. Both answer fields are
    // left null.
    public Quizz(int index, int nbView, long dateContent, String comment, String question){
        this();
        _index = index;
        _nbView = nbView;
        _dateContent = dateContent;
        _comment = comment;
        _question = question;
    }

    public int getIndex() {
        return _index;
    }

    public void setIndex(int _index) {
        this._index = _index;
    }

    public int getNbView() {
        return _nbView;
    }

    public void setNbView(int _nbView) {
        this._nbView = _nbView;
    }

    public long getDateContent() {
        return _dateContent;
    }

    public void setDateContent(long _dateContent) {
        this._dateContent = _dateContent;
    }

    public String getAnswerTrue() {
        return _answerTrue;
    }

    public void setAnswerTrue(String _answerTrue) {
        this._answerTrue = _answerTrue;
    }

    public String getAnswerFalse() {
        return _answerFalse;
    }

    public void setAnswerFalse(String _answerFalse) {
        this._answerFalse = _answerFalse;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String _comment) {
        this._comment = _comment;
    }

    public String getQuestion() {
        return _question;
    }

    public void setQuestion(String _question) {
        this._question = _question;
    }
}
