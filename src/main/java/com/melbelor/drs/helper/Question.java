/*
 * Holds one question's id, text and category. The constructor sets them, and there are no getters.
 */
package com.melbelor.drs.helper;

/**
 * A question of sg_question_master.
 */
public class Question {
    private int qid;
    private String question;
    private String category;

    public Question(int qid, String question, String category) {
        this.qid = qid;
        this.question = question;
        this.category = category;
    }
}
